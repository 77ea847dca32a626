// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (library not served):
// own code written from this app's calls.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable

/** The points of one line and how LineChart draws them. Widths are in dp. */
class LineDataSet(values: List<Entry>, internal val label: String) {
    internal val entries: List<Entry> = ArrayList(values)
    internal val color = Color.rgb(70, 130, 200)
    internal var valuesDrawn = true
    internal var circleColorList: List<Int> = listOf(color)
    internal var filled = false
    // Alpha of the colour fill, used when no fillDrawable is set.
    internal var fillAlphaValue = 85

    var lineWidth = 1f
    var circleHoleColor = Color.WHITE
    var fillDrawable: Drawable? = null
    var highLightColor = Color.rgb(255, 180, 110)

    fun setDrawValues(enabled: Boolean) {
        valuesDrawn = enabled
    }

    /** Circle i takes colors[i % size]. */
    fun setCircleColors(colors: List<Int>) {
        circleColorList = ArrayList(colors)
    }

    fun setDrawFilled(enabled: Boolean) {
        filled = enabled
    }

    fun setFillAlpha(alpha: Int) {
        fillAlphaValue = alpha
    }
}
