package com.cytaria.accounting.immediately.ui.home

import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.common.base.ui.dialog.ConfirmDialog
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Confirm action of the "clear total budget" dialog: deletes the month's total budget (the server
 * clears the category budgets with it), then reloads the budget screen.
 */
class BudgetMSActivityDeleteAllListener(val popup: BudgetMSActivityShowEditPopup3) :
    ConfirmDialog.OnConfirmListener {

    override fun onConfirm() {
        val activity = popup.activity
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            return
        }
        activity.launch3 = CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = MSRetrofitClientMS(1).service.deleteBudget(popup.id)
                withContext(Dispatchers.Main) {
                    activity.dismissProgressDialog()
                    if (result.code == 200) {
                        activity.requestBudget()
                    } else if (isLoginExpired(result.code, result.message)) {
                        logout(activity)
                    } else {
                        showToast(result.message)
                    }
                }
            } catch (e: Exception) {
                activity.dismissProgressDialog()
                showToast(e.toString())
            }
        }
    }
}
