// Stand-in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (library not
// served): own code written from this app's calls.
package com.github.mikephil.charting.highlight

/** A picked point: its entry's [x] and [y], and where it sits in the chart view, in pixels. */
class Highlight(val x: Float, val y: Float, val xPx: Float, val yPx: Float)
