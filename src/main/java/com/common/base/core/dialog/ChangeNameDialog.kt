/*
 * Builds on BaseMSDialog's input layout and sets the hint in onCreate. It replaces the confirm
 * handling so the listener receives the typed text instead of a plain callback.
 */
package com.common.base.core.dialog

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog

/**
 * Takes a new nickname. Confirm closes and passes the typed name, trimmed.
 */
class ChangeNameDialog(context: Context) : BaseMSDialog(context, R.layout.dialog_input_message, "修改昵称") {

    interface OnSureListener {
        fun sure(name: String)
    }

    private var onSureListener: OnSureListener? = null

    fun setListener(listener: OnSureListener) {
        onSureListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<EditText>(R.id.et_dialog_input).hint = "请输入新昵称"
    }

    override fun onConfirmClick() {
        // The text is read before dismiss. An empty entry is passed on as "", since nothing here
        // checks it.
        val name = findViewById<EditText>(R.id.et_dialog_input).text.toString().trim()
        dismiss()
        onSureListener?.sure(name)
    }
}
