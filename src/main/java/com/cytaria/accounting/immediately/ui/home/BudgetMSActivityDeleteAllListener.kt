package com.cytaria.accounting.immediately.ui.home

import app.session.showToast
import com.common.base.ui.dialog.ConfirmDialog
import com.cytaria.accounting.immediately.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Confirm action of the "clear total budget" dialog: deletes the month's total budget (the server
 * clears the category budgets with it), then reloads the budget screen.
 */
class BudgetMSActivityDeleteAllListener(val deleteListener: BudgetDeleteClickListener) :
    ConfirmDialog.OnConfirmListener {

    override fun onConfirm() {
        val activity = deleteListener.activity
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            return
        }
        activity.deleteJob = CoroutineScope(Dispatchers.IO).launch { activity.deleteBudget(deleteListener.id) }
    }
}
