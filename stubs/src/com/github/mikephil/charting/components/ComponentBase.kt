// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (library not
// served): own code written from this app's calls, the base of the chart's parts.
package com.github.mikephil.charting.components

/** A part of the chart that LineChart draws only while it is enabled. */
open class ComponentBase {
    var isEnabled = true
}
