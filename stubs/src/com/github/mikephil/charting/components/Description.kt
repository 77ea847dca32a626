// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (library not
// served): own code written from this app's calls.
package com.github.mikephil.charting.components

/** While enabled, LineChart draws [text] in its bottom right corner (shown by default). */
class Description : ComponentBase() {
    internal var text = "Description"
}
