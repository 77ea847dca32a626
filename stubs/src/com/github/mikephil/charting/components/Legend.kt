// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served):
// own code written from this app's calls.
package com.github.mikephil.charting.components

/** While enabled, LineChart draws the line's colour and label under the plot. */
class Legend : ComponentBase()
