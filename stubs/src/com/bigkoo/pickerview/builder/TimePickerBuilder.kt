// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview.builder): collects the
// picker settings (here and in PickerOptions) and builds the TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(context: Context, listener: OnTimeSelectListener) :
    PickerOptions<TimePickerBuilder>(context, listener) {

    fun setType(type: BooleanArray) = apply { columns = type }

    fun setCancelText(text: String) = apply { cancelLabel = text }

    fun setSubmitText(text: String) = apply { submitLabel = text }

    fun setTitleText(text: String) = apply { pickerTitle = text }

    fun setContentTextSize(size: Int) = apply { wheelTextSize = size }

    fun setSubCalSize(size: Int) = apply { buttonTextSize = size }

    fun isCyclic(cyclic: Boolean) = apply { wheelCyclic = cyclic }

    fun setOutSideCancelable(cancelable: Boolean) = apply { cancelOnOutside = cancelable }

    fun setTextColorCenter(color: Int) = apply { selectedTextColor = color }

    fun setTextColorOut(color: Int) = apply { otherTextColor = color }

    fun setBgColor(color: Int) = apply { pickerBgColor = color }

    fun setTitleBgColor(color: Int) = apply { titleBarColor = color }

    fun setSubmitColor(color: Int) = apply { buttonTextColor = color }

    fun setDate(date: Calendar) = apply { presetDate = date }

    fun setRangDate(start: Calendar, end: Calendar) = apply {
        rangeStart = start
        rangeEnd = end
    }

    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { columnLabels = arrayOf(year, month, day, hours, mins, seconds) }

    fun isDialog(centered: Boolean) = apply { centeredDialog = centered }

    /**
     * In this stub, true adds one fixed label next to each wheel and false appends the label to
     * every number, unlike Android-PickerView, where true shows the label only on the selected
     * item.
     */
    fun isCenterLabel(besideWheel: Boolean) = apply { labelBesideWheel = besideWheel }

    /** Called with 14 on BillMSActivity's year picker. Here the title's text size in sp. */
    fun 鼕爩簾(value: Int) = apply { titleTextSize = value }

    fun build() = TimePickerView(this)
}
