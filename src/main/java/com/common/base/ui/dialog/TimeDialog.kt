/*
 * Extends BaseMSDialog with a 24-hour TimePicker. Both button hooks are overridden to call only
 * the listener, so neither button dismisses the dialog itself.
 */
package com.common.base.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import android.widget.TimePicker
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog

/**
 * Picks a time of day. onYes gets it as "HH:mm"; the caller closes the dialog.
 */
class TimeDialog(activity: Activity) : BaseMSDialog(activity, R.layout.dialog_time_pick) {

    interface OnResultListener {
        fun onNo()
        fun onYes(string: String)
    }

    private var onResultListener: OnResultListener? = null

    fun setOnResultListener(listener: OnResultListener) {
        onResultListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the content is set, the window is widened to full width and its height wraps the
        // picker.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        findViewById<TimePicker>(R.id.tp_dialog_time).setIs24HourView(true)
    }

    override fun onCancelClick() {
        onResultListener?.onNo()
    }

    override fun onConfirmClick() {
        val picker = findViewById<TimePicker>(R.id.tp_dialog_time)
        // %02d pads both parts, so 9:05 becomes "09:05". JDTimeService splits this format at the
        // colon.
        onResultListener?.onYes(String.format("%02d:%02d", picker.hour, picker.minute))
    }
}
