/*
 * When run, dismisses the activity's popup, but only if it exists and is still showing.
 */
package com.cytaria.accounting.immediately.ui.home.bill

    class ChartPopupRunnable(private val activity: BillChartMSActivity) :
        Runnable {
            
        override fun run() {
            if (activity.popupWindow != null && activity.popupWindow!!.isShowing) activity.popupWindow!!.dismiss()
        }
    }
