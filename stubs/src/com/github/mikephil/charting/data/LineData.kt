// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (library not served):
// own code written from this app's calls.
package com.github.mikephil.charting.data

/** The data a LineChart shows: one line. */
class LineData(internal val dataSet: LineDataSet) {
    fun setDrawValues(enabled: Boolean) {
        dataSet.setDrawValues(enabled)
    }
}
