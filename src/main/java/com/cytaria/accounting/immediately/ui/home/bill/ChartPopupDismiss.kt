/*
 * A Runnable that dismisses the activity's popupWindow, but only if it exists and is showing.
 */
package com.cytaria.accounting.immediately.ui.home.bill

internal class ChartPopupDismiss(private val activity: BillChartDetailsMSActivity) : Runnable {
    override fun run() {
        if (activity.popupWindow != null && activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
    }
}
