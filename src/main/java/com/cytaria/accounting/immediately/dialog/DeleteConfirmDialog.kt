package com.cytaria.accounting.immediately.dialog

import android.content.Context
import com.cytaria.accounting.immediately.R

/**
 * Asks before a bill is deleted. Both buttons close it; confirm then calls the listener.
 */
class DeleteConfirmDialog(context: Context) :
    BaseMSDialog(context, R.layout.dialog_confirm_message, "确定删除这笔账单吗？删除后无法恢复。", "删除") {

    interface OnDeleteListener {
        fun delete()
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onConfirmed = listener::delete
    }
}
