// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (library not served):
// own code written from this app's calls.
package com.github.mikephil.charting.components

/** A vertical axis with its limit lines. */
class YAxis : AxisBase() {
    internal val limitLines = ArrayList<LimitLine>()
    // The top of the range: fitted to the data when the chart first needs it, then kept, even
    // for new data, until resetAxisMaximum().
    internal var fittedMaximum: Float? = null

    fun addLimitLine(line: LimitLine) {
        limitLines.add(line)
    }

    fun removeAllLimitLines() {
        limitLines.clear()
    }

    fun resetAxisMaximum() {
        fittedMaximum = null
    }

    /**
     * Takes a colour; BillChartMSActivity passes white right after the formatter. The axis line
     * is drawn in it, as the parallel chart does through axisLineColor.
     */
    fun 竈鼕鷙蠶爩癵(color: Int) {
        axisLineColor = color
    }
}
