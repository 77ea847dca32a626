// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (library not
// served): own code written from this app's calls (the type of the axes' valueFormatter).
package com.github.mikephil.charting.formatter

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Turns an axis position or a point's value into the text drawn for it. */
open class ValueFormatter {
    private val number = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US))

    open fun getFormattedValue(value: Float): String = number.format(value.toDouble())
}
