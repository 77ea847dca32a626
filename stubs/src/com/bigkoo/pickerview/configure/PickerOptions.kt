// Stand-in for Android-PickerView's picker options (com.bigkoo.pickerview.configure): the settings
// of a time picker, shared by TimePickerBuilder and the month-picker builder that ChooseMonthClickListener
// uses, and read by TimePickerView. The members below are the ones both builders are called with.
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

    fun 鷙龘(size: Int): B {
        wheelTextSize = size
        return self()
    }

    fun 竈矡蠶鬚鱅(size: Int): B {
        buttonTextSize = size
        return self()
    }

    fun 鬚蠶矡糴(cyclic: Boolean): B {
        wheelCyclic = cyclic
        return self()
    }

    fun 糴蠶竈颱癵籲鼕癵簾(cancelable: Boolean): B {
        cancelOnOutside = cancelable
        return self()
    }

    fun 蠶爩竈糴鬚籲鬚(color: Int): B {
        selectedTextColor = color
        return self()
    }

    fun 貜貜糴蠶鼕蠶糴(color: Int): B {
        otherTextColor = color
        return self()
    }

    fun 貜鬚鷙(color: Int): B {
        pickerBgColor = color
        return self()
    }

    fun 竈爩(color: Int): B {
        titleBarColor = color
        return self()
    }

    fun 籲蠶鱅矡(color: Int): B {
        buttonTextColor = color
        return self()
    }

    fun 鬚鬚鷙貜籲(centered: Boolean): B {
        centeredDialog = centered
        return self()
    }

    fun 貜齇蠶癵鼕蠶籲龘(besideWheel: Boolean): B {
        labelBesideWheel = besideWheel
        return self()
    }
}
