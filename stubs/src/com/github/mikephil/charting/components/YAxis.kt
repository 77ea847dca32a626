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
     * Called by BillChartMSActivity on axisLeft, under "//配置左边y轴", with
     * Color.parseColor("#ffffff"). Here the colour the axis line is drawn in.
     */
    fun 竈鼕鷙蠶爩癵(value: Int) {
        axisLineColor = value
    }
}
