package com.cytaria.accounting.immediately.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * Asks before a bill is deleted. Both buttons close it; confirm then calls the listener.
 */
class DeleteConfirmDialog(context: Context) : Dialog(context, R.style.ContactDialog) {

    interface OnDeleteListener {
        fun delete()
    }

    private var onDeleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_message)
        findViewById<TextView>(R.id.tv_dialog_message).text = "确定删除这笔账单吗？删除后无法恢复。"
        findViewById<TextView>(R.id.tv_dialog_confirm).text = "删除"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            onDeleteListener?.delete()
        }
    }
}
