package com.cytaria.accounting.immediately.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout
import android.widget.RadioButton

/**
 * A radio group laid out as a grid: of its RadioButton children, across all rows, at most one is
 * checked. [mCheckedId] is the checked child's id, -1 when none.
 */
class MultiLineRadioGroup : GridLayout {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MultiLineRadioGroup, checkedId: Int)
    }

    var mCheckedId: Int = -1
    private var onCheckedChangeListener: OnCheckedChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is RadioButton) {
            if (child.isChecked) {
                mCheckedId = child.id
            }
            child.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    check(button as RadioButton)
                }
            }
        }
    }

    /** Unchecks the other buttons, records [button] and tells the listener. */
    private fun check(button: RadioButton) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is RadioButton && child !== button && child.isChecked) {
                child.isChecked = false
            }
        }
        mCheckedId = button.id
        onCheckedChangeListener?.onCheckedChanged(this, button.id)
    }
}
