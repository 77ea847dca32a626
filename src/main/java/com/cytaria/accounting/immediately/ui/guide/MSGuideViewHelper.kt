package com.cytaria.accounting.immediately.ui.guide

import androidx.fragment.app.FragmentActivity

/**
 * Collects the views a guide points at, in index order, and builds the guide for them.
 */
class MSGuideViewHelper(private val activity: FragmentActivity?) {

    private val targets = sortedMapOf<Int, Int>()

    /** Points step [index] of the guide at the view with id [viewId]. */
    fun addView(viewId: Int, index: Int): MSGuideViewHelper {
        targets[index] = viewId
        return this
    }

    fun listenter(): MSGuideView = MSGuideView(activity, targets.values.toList())
}
