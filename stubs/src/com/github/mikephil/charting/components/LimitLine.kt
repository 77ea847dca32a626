// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LimitLine (library not
// served): own code written from this app's calls.
package com.github.mikephil.charting.components

import android.graphics.Color

/** A horizontal line across the plot at the value [limit], with an optional [label]. Sizes in dp. */
class LimitLine(internal val limit: Float, var label: String) {
    enum class LimitLabelPosition { RIGHT_TOP }

    var lineWidth = 2f
    var lineColor = Color.rgb(230, 90, 90)
    var labelPosition = LimitLabelPosition.RIGHT_TOP
    var textSize = 13f
    var textColor = Color.BLACK
    internal var dashIntervals: FloatArray? = null
    internal var dashPhase = 0f

    /** Draws the line as dashes of [lineLength] px with gaps of [spaceLength] px. */
    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        dashIntervals = floatArrayOf(lineLength, spaceLength)
        dashPhase = phase
    }
}
