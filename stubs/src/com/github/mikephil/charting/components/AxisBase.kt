// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (library not
// served): own code written from this app's calls, what XAxis and YAxis share.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

/** Labels, axis line and grid of one axis. textSize is in dp. */
abstract class AxisBase : ComponentBase() {
    var textColor = Color.BLACK
    var textSize = 10f
    var axisLineColor = Color.GRAY
    var valueFormatter = ValueFormatter()
    internal var gridLinesDrawn = true
    // Without a set minimum the axis starts at the smallest value of the data.
    internal var minimumSet = false

    var axisMinimum = 0f
        set(value) {
            field = value
            minimumSet = true
        }

    fun setDrawGridLines(enabled: Boolean) {
        gridLinesDrawn = enabled
    }
}
