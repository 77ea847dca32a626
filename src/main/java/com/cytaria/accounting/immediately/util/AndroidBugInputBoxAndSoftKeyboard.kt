package com.cytaria.accounting.immediately.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Watches the visible part of an activity's window and reports when the soft keyboard shows or
 * hides. With resize set, the content view is also fitted to the part above the keyboard, so an
 * input box at the bottom stays visible.
 */
object AndroidBugInputBoxAndSoftKeyboard {

    fun assistActivity(activity: Activity, resize: Boolean, listener: OnChangeListener) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val child = content.getChildAt(0) ?: return
        var keyboardShown = false
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            child.getWindowVisibleDisplayFrame(visible)
            val rootHeight = child.rootView.height
            val isShow = rootHeight - visible.bottom > rootHeight / 4
            if (isShow != keyboardShown) {
                keyboardShown = isShow
                if (resize) {
                    val location = IntArray(2)
                    content.getLocationInWindow(location)
                    child.layoutParams.height =
                        if (isShow) visible.bottom - location[1] else ViewGroup.LayoutParams.MATCH_PARENT
                    child.requestLayout()
                }
                listener.showChange(isShow)
            }
        }
    }

    interface OnChangeListener {
        fun showChange(isShow: Boolean)
    }
}
