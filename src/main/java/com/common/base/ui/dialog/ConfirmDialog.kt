package com.common.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * Shows [message] with cancel and confirm. Both close it; confirm then calls the listener.
 */
class ConfirmDialog(context: Context, private val message: String) : Dialog(context, R.style.ContactDialog) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_message)
        findViewById<TextView>(R.id.tv_dialog_message).text = message
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            onConfirmListener?.onConfirm()
        }
    }
}
