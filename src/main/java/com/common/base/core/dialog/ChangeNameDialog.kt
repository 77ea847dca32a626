package com.common.base.core.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * Takes a new nickname. Confirm passes the typed name, trimmed, and closes.
 */
class ChangeNameDialog(context: Context) : Dialog(context, R.style.ContactDialog) {

    interface OnSureListener {
        fun sure(name: String)
    }

    private var onSureListener: OnSureListener? = null

    fun setListener(listener: OnSureListener) {
        onSureListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_message)
        findViewById<TextView>(R.id.tv_dialog_message).text = "修改昵称"
        val etName = findViewById<EditText>(R.id.et_dialog_input)
        etName.hint = "请输入新昵称"
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            dismiss()
            onSureListener?.sure(etName.text.toString().trim())
        }
    }
}
