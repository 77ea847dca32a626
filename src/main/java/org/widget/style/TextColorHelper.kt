package org.widget.style

import android.view.View
import android.widget.TextView

object TextColorHelper {

    fun setTextColor(view: TextView, color: Int) {
        view.setTextColor(color)
    }

    fun setTextColorRes(view: TextView, res: Int) {
        ViewBackgroundHelper.setTextColorRes(view, res)
    }

    fun setBackgroundRes(view: View, res: Int) {
        ViewBackgroundHelper.setBackgroundRes(view, res)
    }
}
