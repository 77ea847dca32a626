package org.widget.style

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

object ViewBackgroundHelper {

    /**
     * res is a colour resource (used as a plain colour) or a drawable resource.
     */
    fun setBackgroundRes(view: View, res: Int) {
        if (view.resources.getResourceTypeName(res) == "color") {
            view.setBackgroundColor(ContextCompat.getColor(view.context, res))
        } else {
            view.setBackgroundResource(res)
        }
    }

    /**
     * res is a colour resource, plain or a colour state list.
     */
    fun setTextColorRes(view: TextView, res: Int) {
        view.setTextColor(ContextCompat.getColorStateList(view.context, res))
    }
}
