// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): a dialog with a
// title bar (cancel, title, confirm) and one NumberPicker per column the options turn on (year,
// month, day, hour, minute, second), kept within the range and preset to the chosen date. Confirm
// calls the listener with the picked Date; cancel closes it.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import java.util.Calendar

class TimePickerView internal constructor(private val options: PickerOptions<*>) {
    private val context = options.pickerContext!!
    private val start = options.rangeStart ?: Calendar.getInstance().apply { set(1900, 0, 1, 0, 0, 0) }
    private val end = options.rangeEnd ?: Calendar.getInstance().apply { set(2100, 11, 31, 23, 59, 59) }
    private val values = IntArray(FIELDS.size)
    private val lows = IntArray(FIELDS.size)
    private val pickers = arrayOfNulls<NumberPicker>(FIELDS.size)
    private val dialog = Dialog(context)

    init {
        val preset = options.presetDate ?: Calendar.getInstance()
        for (i in FIELDS.indices) {
            values[i] = preset.get(FIELDS[i])
        }
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(options.pickerBgColor)
        root.addView(titleBar(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        root.addView(wheels(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        updateColumns(0)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(options.cancelOnOutside)
        dialog.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(options.pickerBgColor))
            // Unlike Android-PickerView, which shows a non-dialog picker as a view added to the
            // activity's window, this stub always shows a Dialog; with centeredDialog false it
            // only docks that dialog at the bottom at full width.
            if (!options.centeredDialog) {
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    fun show() {
        dialog.show()
    }

    private fun titleBar(): View {
        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(options.titleBarColor)
        val cancel = barText(options.cancelLabel, options.buttonTextSize)
        cancel.setOnClickListener { dialog.dismiss() }
        val title = barText(options.pickerTitle, options.titleTextSize)
        title.gravity = Gravity.CENTER
        val submit = barText(options.submitLabel, options.buttonTextSize)
        submit.setOnClickListener { confirm(it) }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit)
        return bar
    }

    private fun barText(text: String, sizeSp: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.textSize = sizeSp.toFloat()
        view.setTextColor(options.buttonTextColor)
        val pad = px(12f).toInt()
        view.setPadding(pad, pad, pad, pad)
        return view
    }

    private fun wheels(): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER
        for (i in FIELDS.indices) {
            if (!options.columns[i]) continue
            // Each column is a platform NumberPicker here, not the library's own WheelView, so
            // scrolling, row spacing and the divider look follow NumberPicker.
            val picker = NumberPicker(context)
            picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            picker.wrapSelectorWheel = options.wheelCyclic
            val sizePx = px(options.wheelTextSize.toFloat(), TypedValue.COMPLEX_UNIT_SP)
            // NumberPicker's setTextSize and setTextColor exist only from API 29. Below that, the
            // non-centre rows keep the platform's size and colour and ignore wheelTextSize and
            // otherTextColor, unlike the library, which applies them on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.textSize = sizePx
                picker.setTextColor(options.otherTextColor)
            }
            // The row at the centre is shown by the picker's own text field.
            for (c in 0 until picker.childCount) {
                (picker.getChildAt(c) as? EditText)?.let {
                    it.setTextColor(options.selectedTextColor)
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
                }
            }
            picker.setOnValueChangedListener { _, _, index ->
                values[i] = lows[i] + index
                updateColumns(i + 1)
            }
            pickers[i] = picker
            row.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (options.labelBesideWheel && options.columnLabels[i].isNotEmpty()) {
                val label = TextView(context)
                label.text = options.columnLabels[i]
                label.textSize = options.wheelTextSize.toFloat()
                label.setTextColor(options.selectedTextColor)
                row.addView(label)
            }
        }
        return row
    }

    /**
     * Recomputes the range of each column from [from] on: a column is bounded by the range's start or
     * end only while every column before it equals that bound. Values outside are moved inside.
     */
    private fun updateColumns(from: Int) {
        for (i in from until FIELDS.size) {
            val low = if (sameBefore(start, i)) start.get(FIELDS[i]) else naturalMin(i)
            val high = if (sameBefore(end, i)) end.get(FIELDS[i]) else naturalMax(i)
            values[i] = values[i].coerceIn(low, high)
            lows[i] = low
            val picker = pickers[i] ?: continue
            picker.displayedValues = null
            picker.minValue = 0
            picker.maxValue = high - low
            picker.displayedValues = Array(high - low + 1) { text(i, low + it) }
            picker.value = values[i] - low
        }
    }

    private fun sameBefore(bound: Calendar, column: Int) =
        (0 until column).all { values[it] == bound.get(FIELDS[it]) }

    private fun naturalMin(column: Int) = if (FIELDS[column] == Calendar.DAY_OF_MONTH) 1 else 0

    private fun naturalMax(column: Int): Int = when (FIELDS[column]) {
        Calendar.MONTH -> 11
        Calendar.DAY_OF_MONTH -> Calendar.getInstance().apply {
            clear()
            set(values[0], values[1], 1)
        }.getActualMaximum(Calendar.DAY_OF_MONTH)
        Calendar.HOUR_OF_DAY -> 23
        else -> 59
    }

    private fun text(column: Int, value: Int): String {
        val shown = if (FIELDS[column] == Calendar.MONTH) value + 1 else value
        val number = if (column == 0) shown.toString() else String.format("%02d", shown)
        return if (options.labelBesideWheel) number else number + options.columnLabels[column]
    }

    private fun confirm(button: View) {
        // The pickers are read again here, as a value set on a NumberPicker in code sends no change.
        for (i in FIELDS.indices) {
            pickers[i]?.let { values[i] = lows[i] + it.value }
        }
        updateColumns(0)
        val picked = Calendar.getInstance()
        picked.clear()
        picked.set(values[0], values[1], values[2], values[3], values[4], values[5])
        options.timeSelectListener.onTimeSelect(picked.time, button)
        dialog.dismiss()
    }

    private fun px(value: Float, unit: Int = TypedValue.COMPLEX_UNIT_DIP) =
        TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    private companion object {
        val FIELDS = intArrayOf(
            Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
        )
    }
}
