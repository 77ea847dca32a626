// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (library not served):
// own code written from this app's calls.
package com.github.mikephil.charting.components

/** The horizontal axis; its labels go below the plot. */
class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    var position = XAxisPosition.BOTTOM
}
