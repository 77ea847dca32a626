package com.cytaria.accounting.immediately.ui.home.bill

internal class ChartPopupDismiss(activity: BillChartDetailsMSActivity) : Runnable {
    private val activity: BillChartDetailsMSActivity

    override fun run() {
        // Checks isShowing so a delayed run after the popup has already closed does nothing.
        if (activity.popupWindow != null && activity.popupWindow!!.isShowing) {
            activity.popupWindow!!.dismiss()
        }
    }

    init {
        this.activity = activity
    }
}
