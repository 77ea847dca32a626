// Stand-in for Android-PickerView's picker options (com.bigkoo.pickerview.configure): the settings
// of a time picker, shared by TimePickerBuilder and the month-picker builder that ChooseMonthClickListener
// uses, and read by TimePickerView. The members below are called on BillMSActivity's year picker and
// ChooseMonthClickListener's month picker, each storing its value for TimePickerView.
package com.bigkoo.pickerview.configure

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

abstract class PickerOptions<B : PickerOptions<B>>(
    internal val pickerContext: Context?,
    internal val timeSelectListener: OnTimeSelectListener
) {
    /** Which of year, month, day, hour, minute, second get a wheel. */
    internal var columns = booleanArrayOf(true, true, true, false, false, false)
    internal var cancelLabel = "取消"
    internal var submitLabel = "确定"
    internal var pickerTitle = ""
    internal var titleTextSize = 18
    internal var wheelTextSize = 18
    internal var buttonTextSize = 17
    internal var wheelCyclic = false
    internal var cancelOnOutside = true
    internal var selectedTextColor = Color.BLACK
    internal var otherTextColor = Color.GRAY
    internal var pickerBgColor = Color.WHITE
    internal var titleBarColor = Color.LTGRAY
    internal var buttonTextColor = Color.BLUE
    internal var presetDate: Calendar? = null
    internal var rangeStart: Calendar? = null
    internal var rangeEnd: Calendar? = null
    internal var columnLabels = arrayOf("年", "月", "日", "时", "分", "秒")
    internal var centeredDialog = false
    internal var labelBesideWheel = true

    @Suppress("UNCHECKED_CAST")
    private fun self(): B = this as B

    /** Called with 20 on both pickers. Here the wheels' and column labels' text size in sp. */
    fun 鷙龘(value: Int): B {
        wheelTextSize = value
        return self()
    }

    /** Called with 16 (year picker) and 20 (month picker). Here the text size of the two bar buttons. */
    fun 竈矡蠶鬚鱅(value: Int): B {
        buttonTextSize = value
        return self()
    }

    /** Called with false on both pickers. Here the wheels' wrapSelectorWheel. */
    fun 鬚蠶矡糴(value: Boolean): B {
        wheelCyclic = value
        return self()
    }

    /** Called with false on both pickers. Passed here to the dialog's setCanceledOnTouchOutside. */
    fun 糴蠶竈颱癵籲鼕癵簾(value: Boolean): B {
        cancelOnOutside = value
        return self()
    }

    /** Called with colorWhite (month) and jd_black (year). Here the centre row's and labels' colour. */
    fun 蠶爩竈糴鬚籲鬚(value: Int): B {
        selectedTextColor = value
        return self()
    }

    /** Called with base_title_color (month) and jd_text2A2A2A (year). Here the colour of the other rows. */
    fun 貜貜糴蠶鼕蠶糴(value: Int): B {
        otherTextColor = value
        return self()
    }

    /** Called with base_title_color (month) and jd_text2A2A2A (year). Here the dialog's background colour. */
    fun 貜鬚鷙(value: Int): B {
        pickerBgColor = value
        return self()
    }

    /** Called with base_title_color (month) and color_999999 (year). Here the title bar's background. */
    fun 竈爩(value: Int): B {
        titleBarColor = value
        return self()
    }

    /** Called with colorWhite (month) and jd_black (year). Here the colour of the title bar's texts. */
    fun 籲蠶鱅矡(value: Int): B {
        buttonTextColor = value
        return self()
    }

    /** Called with false on both pickers. Here false shows the dialog at the bottom, full width. */
    fun 鬚鬚鷙貜籲(value: Boolean): B {
        centeredDialog = value
        return self()
    }

    /** Called with false on both pickers. Here false appends each column's label to its numbers. */
    fun 貜齇蠶癵鼕蠶籲龘(value: Boolean): B {
        labelBesideWheel = value
        return self()
    }
}
