// Stand-in for an outside class in a hidden package: the month-picker builder of
// ChooseMonthClickListener ("//时间选择器"). Made with the activity and the callback that gets the
// picked Date; each chained call takes one setting (the columns, the two button texts, the title,
// the preset date, the range, the column labels, and the members it shares with TimePickerBuilder
// in PickerOptions). 蠶鱅鼕() builds the picker, and 龘鷙() then opens it.
package u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72

import androidx.fragment.app.FragmentActivity
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class u8836u9c45u9f15(context: FragmentActivity?, listener: OnTimeSelectListener) :
    PickerOptions<u8836u9c45u9f15>(context, listener) {
    private var picker: TimePickerView? = null

    fun 龘鷙(type: BooleanArray) = apply { columns = type }

    fun 龘鱅籲糴貜鱅(text: String) = apply { cancelLabel = text }

    fun 鷙蠶龘籲龘矡鼕齇(text: String) = apply { submitLabel = text }

    fun 癵籲簾龘龘齇齇鱅(text: String) = apply { pickerTitle = text }

    fun 鬚颱(date: Calendar) = apply { presetDate = date }

    fun 爩颱(start: Calendar, end: Calendar) = apply {
        rangeStart = start
        rangeEnd = end
    }

    fun 鼕蠶鱅爩鬚蠶鬚(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { columnLabels = arrayOf(year, month, day, hours, mins, seconds) }

    fun 蠶鱅鼕() = apply { picker = TimePickerView(this) }

    fun 龘鷙() {
        picker!!.show()
    }
}
