package com.common.base.core.dialog

import android.content.Context
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.dialog.BaseMSDialog

/**
 * Shows [message] before logging out. Both buttons close it; confirm then calls the listener.
 */
class ExitDialog(context: Context, message: String) :
    BaseMSDialog(context, R.layout.dialog_confirm_message, message, "退出登录") {

    interface OnSureListener {
        fun sure()
    }

    fun setListener(listener: OnSureListener) {
        onConfirmed = listener::sure
    }
}
