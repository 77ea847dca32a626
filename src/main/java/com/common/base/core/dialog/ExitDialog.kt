package com.common.base.core.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * Shows [message] before logging out. Both buttons close it; confirm then calls the listener.
 */
class ExitDialog(context: Context, private val message: String) : Dialog(context, R.style.ContactDialog) {

    interface OnSureListener {
        fun sure()
    }

    private var onSureListener: OnSureListener? = null

    fun setListener(listener: OnSureListener) {
        onSureListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_message)
        findViewById<TextView>(R.id.tv_dialog_message).text = message
        findViewById<TextView>(R.id.tv_dialog_confirm).text = "退出登录"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            onSureListener?.sure()
        }
    }
}
