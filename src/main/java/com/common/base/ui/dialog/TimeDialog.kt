package com.common.base.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import android.widget.TimePicker
import com.cytaria.accounting.immediately.R

/**
 * Picks a time of day. onYes gets it as "HH:mm"; the caller closes the dialog.
 */
class TimeDialog(activity: Activity) : Dialog(activity, R.style.ContactDialog) {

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
        setContentView(R.layout.dialog_time_pick)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val picker = findViewById<TimePicker>(R.id.tp_dialog_time)
        picker.setIs24HourView(true)
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { onResultListener?.onNo() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            onResultListener?.onYes(String.format("%02d:%02d", picker.hour, picker.minute))
        }
    }
}
