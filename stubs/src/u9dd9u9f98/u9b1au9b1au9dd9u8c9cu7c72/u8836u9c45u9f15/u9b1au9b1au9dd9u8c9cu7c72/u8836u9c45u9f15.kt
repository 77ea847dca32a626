// Stand-in for an outside class in a hidden package: the builder that ChooseMonthClickListener makes
// under "//时间选择器" with the activity and an OnTimeSelectListener, on which it chains the calls
// below and those of PickerOptions, then 蠶鱅鼕() and 龘鷙(). Each call stores its values for the
// TimePickerView that 蠶鱅鼕() builds and 龘鷙() shows.
package u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72

import androidx.fragment.app.FragmentActivity
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class u8836u9c45u9f15(context: FragmentActivity?, listener: OnTimeSelectListener) :
    PickerOptions<u8836u9c45u9f15>(context, listener) {
    private var picker: TimePickerView? = null

    /** Called with (true, true, false, false, false, false). Here the columns the picker shows. */
    fun 龘鷙(value: BooleanArray) = apply { columns = value }

    /** Called with "取消". Here the left button's text; that button closes the picker. */
    fun 龘鱅籲糴貜鱅(value: String) = apply { cancelLabel = value }

    /** Called with "确定". Here the right button's text; that button passes the picked date on. */
    fun 鷙蠶龘籲龘矡鼕齇(value: String) = apply { submitLabel = value }

    /** Called with "选择月份". Here the text between the two buttons. */
    fun 癵籲簾龘龘齇齇鱅(value: String) = apply { pickerTitle = value }

    /** Called with the first day of chooseMonth's month. Here the date the picker opens at. */
    fun 鬚颱(value: Calendar) = apply { presetDate = value }

    /** Called with the dates under "//设置开始范围" and "//设置结束范围". Here the picker's bounds. */
    fun 爩颱(value1: Calendar, value2: Calendar) = apply {
        rangeStart = value1
        rangeEnd = value2
    }

    /** Called with ("年", "月", "", "", "", ""). Here one label per column. */
    fun 鼕蠶鱅爩鬚蠶鬚(
        value1: String, value2: String, value3: String, value4: String, value5: String, value6: String
    ) = apply { columnLabels = arrayOf(value1, value2, value3, value4, value5, value6) }

    /** Called last in the chain. Here it builds the TimePickerView from the stored values. */
    fun 蠶鱅鼕() = apply { picker = TimePickerView(this) }

    /** Called on the result of 蠶鱅鼕(). Here it shows the picker's dialog. */
    fun 龘鷙() {
        picker!!.show()
    }
}
