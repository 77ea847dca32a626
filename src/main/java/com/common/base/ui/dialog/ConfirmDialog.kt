package com.common.base.ui.dialog

import android.content.Context
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog

/**
 * Shows [message] with cancel and confirm. Both close it; confirm then calls the listener.
 */
class ConfirmDialog(context: Context, message: String) :
    BaseMSDialog(context, R.layout.dialog_confirm_message, message) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmed = listener::onConfirm
    }
}
