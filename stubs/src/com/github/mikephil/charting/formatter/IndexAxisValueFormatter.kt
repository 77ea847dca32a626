// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IndexAxisValueFormatter
// (library not served): own code written from this app's calls.
package com.github.mikephil.charting.formatter

/** Labels position i with labels[i]; positions outside the list get "". */
class IndexAxisValueFormatter(labels: Collection<String>) : ValueFormatter() {
    private val labels = ArrayList(labels)

    override fun getFormattedValue(value: Float): String {
        val index = Math.round(value)
        return if (index in labels.indices) labels[index] else ""
    }
}
