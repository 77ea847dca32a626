/*
 * Handles a tap on a budget's delete action in a popup. For the total budget it closes the popup
 * and asks for confirmation first, because clearing it also clears every category budget. For a
 * category budget it logs an analytics event and, when online, deletes the budget on an IO
 * coroutine kept in the activity's deleteJob.
 */
package com.cytaria.accounting.immediately.ui.home

import android.view.View
import android.widget.PopupWindow
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.common.base.ui.dialog.ConfirmDialog
import app.session.showToast

class BudgetDeleteClickListener(val activity: BudgetMSActivity, val isSum: Boolean, val popupWindow: PopupWindow, val id: Long) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        if (isSum) {
            popupWindow.dismiss()
            val dialog = ConfirmDialog(activity, "清除总预算将同时为您清除所有的分类预算。")
            dialog.setOnConfirmListener(BudgetMSActivityDeleteAllListener(this))
            dialog.show()
        } else {
            MobclickAgent.onEvent(activity, "deleteTypeBudget")
            // When offline nothing is deleted; the activity's progress dialog is dismissed and a
            // toast is shown, and the popup still closes.
            if (isInternetAvailable()) {
                activity.deleteJob = CoroutineScope(Dispatchers.IO).launch {
                    activity.deleteBudget(id)
                }
            } else {
                activity.dismissProgressDialog()
                showToast("网络连接失败")
            }
            popupWindow.dismiss()
        }
    }
}
