/*
 * Fetches bill details for a touched chart point and shows them in the activity's popup just above
 * that point. loadChartPopup calls getBillDetails on a new service. On code 200 it sets the amount
 * label, gives the data to jDChartMarkerAapter, measures the popup content, picks one of three
 * horizontal placements and moves the arrow image to match. Otherwise an expired login logs out
 * and other codes show the message. Any exception is shown as a toast.
 */
package com.cytaria.accounting.immediately.ui.home.bill

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast

internal suspend fun BillChartDetailsMSActivity.loadChartPopup(
    map: MutableMap<String, Any>,
    tvAmount: TextView,
    amount: String,
    moveX: Int,
    ivBottom: ImageView,
    vChartTouch: View,
    moveY: Int,
    isLong: Boolean
) {

    // Request and layout errors both reach the catch at the end, so the caller never sees an
    // exception.
    try {
        val service = MSRetrofitClientMS(NEW_URL).service
        val result = service.getBillDetails(map)
        if (result.code == 200) {
            // The prefix says month when statisticsMode is 3 and day otherwise, and income when
            // billType is 1 and expense otherwise; amount is appended as given.
            tvAmount.text =
                if (statisticsMode == 3) (if (billType == 1) "当月总收入：" else "当月总支出：") + amount else (if (billType == 1) "当日总收入：" else "当日总支出：") + amount
            // jDChartMarkerAapter must already be set, or this throws and the error is shown as a
            // toast.
            jDChartMarkerAapter!!.癵鱅籲糴糴鷙蠶(result.data)
            jDChartMarkerAapter!!.notifyDataSetChanged()

            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            // Screen width in pixels, used only for the right-edge test below.
            val windowW = dm.widthPixels
            (popupWindow!!.let {
                val location = IntArray(2)
                // The chart's screen origin; moveX and moveY are added to it, so they are offsets
                // within the chart.
                findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
                it.apply {
                    // The popup is not laid out yet, so measure(0, 0) (unspecified specs) gives
                    // its natural size before placing it.
                    contentView.measure(0, 0)
                    val contentViewHeight = contentView.measuredHeight
                    val contentViewWidth = contentView.measuredWidth
                    val margin = dp2px(21f)
                    // Shift the popup and its arrow so the popup stays on screen horizontally
                    if (moveX + contentViewWidth > windowW) {
                        // E.g. windowW 1080, moveX 1000, width 300, margin 63: offset = 300 - (1080 - 1000 -
                        // 63) = 283 pixels of arrow margin, and the popup moves left by as much.
                        val offset = contentViewWidth - (windowW - moveX - margin)
                        (ivBottom.layoutParams as LinearLayout.LayoutParams).apply {
                            setMargins(offset, 0, 0, 0)
                            ivBottom.layoutParams = this
                        }
                        // The y value puts the popup's bottom edge at the touch point.
                        this.showAtLocation(
                            vChartTouch,
                            Gravity.NO_GRAVITY,
                            location[0] + moveX - 10 - offset,
                            location[1] + moveY - contentViewHeight
                        )
                    } else if (moveX + margin - contentViewWidth / 2 < 0) {
                        (ivBottom.layoutParams as LinearLayout.LayoutParams).apply {
                            // Near the left edge the arrow sits at moveX + margin and the popup shifts
                            // left by that same amount.
                            setMargins(moveX + margin, 0, 0, 0)
                            // E.g. moveX 50, margin 63, width 300: 50 + 63 - 150 = -37, so this
                            // branch runs, the arrow margin is 113 and x is location[0] - 73.
                            ivBottom.layoutParams = this
                        }
                        this.showAtLocation(
                            vChartTouch,
                            Gravity.NO_GRAVITY,
                            location[0] + moveX - 10 - (moveX + margin),
                            location[1] + moveY - contentViewHeight
                        )
                    } else {
                        (ivBottom.layoutParams as LinearLayout.LayoutParams).apply {
                            // In the default case the arrow sits at the middle, and the popup's
                            // middle lands 10 pixels left of the touch.
                            setMargins(contentViewWidth / 2, 0, 0, 0)
                            ivBottom.layoutParams = this
                        }
                        this.showAtLocation(
                            vChartTouch,
                            Gravity.NO_GRAVITY,
                            location[0] + moveX - 10 - contentViewWidth / 2,
                            location[1] + moveY - contentViewHeight
                        )
                    }
                }
                // Without a long press the popup closes by itself after two seconds
                if (!isLong) {
                    // If the popup is already closed when this runs, ChartPopupDismiss does
                    // nothing.
                    vChartTouch.postDelayed(ChartPopupDismiss(this), 2000)
                }
            })
        } else {
            // The code and message decide whether the session has expired.
            if (isLoginExpired(result.code, result.message))
                logout(this)
            else
                showToast(result.message)

        }

    } catch (e: Exception) {
        // The toast shows the exception's class and message.
        showToast(e.toString())
    }


}
