package com.cytaria.accounting.immediately.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cytaria.accounting.immediately.R

/**
 * The app's small dialogs: [layoutId] in the ContactDialog style, [message] (if any) in
 * tv_dialog_message and [confirmText] (if any) on tv_dialog_confirm. Both buttons close the dialog,
 * confirm then runs [onConfirmed], unless a subclass overrides [onCancelClick] or [onConfirmClick].
 */
abstract class BaseMSDialog(
    context: Context,
    private val layoutId: Int,
    private val message: String? = null,
    private val confirmText: String? = null
) : Dialog(context, R.style.ContactDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        message?.let { findViewById<TextView>(R.id.tv_dialog_message).text = it }
        val confirm = findViewById<TextView>(R.id.tv_dialog_confirm)
        confirmText?.let { confirm.text = it }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { onCancelClick() }
        confirm.setOnClickListener { onConfirmClick() }
    }

    protected open fun onCancelClick() = dismiss()

    /** What the caller's listener does on confirm. */
    protected var onConfirmed: (() -> Unit)? = null

    protected open fun onConfirmClick() {
        dismiss()
        onConfirmed?.invoke()
    }
}
