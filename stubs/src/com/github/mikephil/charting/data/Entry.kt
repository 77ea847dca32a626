// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (library not served):
// own code written from this app's calls.
package com.github.mikephil.charting.data

/** One point of a data set: [x] along the horizontal axis and its value [y]. */
open class Entry(val x: Float, val y: Float)
