// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview.listener): called
// with the picked date and the confirm button when the user confirms the time picker.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date?, v: View?)
}
