/*
 * Fetches bill details for a chart point and shows them in the activity's popup above the line
 * chart. The suspend extension awaits the request first; if it throws, it shows a toast and
 * returns. On code 200 it fills the amount label and the marker adapter. It then places the popup
 * and its bottom arrow relative to the chart's screen position, choosing one of three horizontal
 * cases. Unless it was a long press, a ChartPopupRunnable dismisses the popup after 2000 ms.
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

    suspend fun BillChartMSActivity.loadChartPopup(
        map: MutableMap<String, Any>,
        tvAmount: TextView,
        amount: String?,
        x: Int,
        ivBottom: ImageView,
        view: View,
        y: Int,
        isLong: Boolean
    ) {
        // 在协程中执行网络请求
        val apiResult = try {
            MSRetrofitClientMS(NEW_URL).service.getBillDetails(map)
        } catch (e: Exception) {
            showToast(e.toString())
            return
        }

        try {
            if (apiResult.code == 200) {
                val result = apiResult.data

                // A billType of 1 selects the income labels and any other value selects expense; a
                // statisticsMode of 3 selects the monthly wording, and any other value selects
                // daily.
                val isIncome = this.billType == 1
                val amountLabel = if (this.statisticsMode == 3) {
                    if (isIncome) "当月总收入：" else "当月总支出："
                } else {
                    if (isIncome) "当日总收入：" else "当日总支出："
                }
                tvAmount.text = amountLabel + amount
                // The adapter and popupWindow are force-unwrapped, so a null here throws, and the
                // outer catch turns that into a toast.
                jDChartMarkerAapter!!.癵鱅籲糴糴鷙蠶(result)
                jDChartMarkerAapter!!.notifyDataSetChanged()

                val displayMetrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                // This screen width is the bound for the right-overflow test below.
                val width = displayMetrics.widthPixels
                // The chart's screen coordinates go here, because x and y are added to them as
                // offsets inside the chart.
                val location = IntArray(2)
                // 获取在整个屏幕内的绝对坐标位置
                findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
                // 测量contentView
                popupWindow!!.contentView.measure(
                    0, 0
                )

                // 获取contentView的实际高度  获取popupWindow消息框布局的宽高
                val popupHeight = popupWindow!!.contentView.measuredHeight
                val popupWidth = popupWindow!!.contentView.measuredWidth
                // The margin is used both in the left and right edge tests and in the arrow
                // offsets.
                val margin = dp2px(21f)
                // Right edge overflow: width 1080, x 900, popup 400, margin 63 gives an arrow
                // offset of 283, and the popup moves left by as much.
                if (x + popupWidth > width) {
                    // 右边空间不够的情况
                    val distance = popupWidth - (width - x - margin)
                    // The arrow margin and the popup's x shift use the same distance in every
                    // branch, so the arrow is placed consistently under the point.
                    val params =
                        ivBottom.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(distance, 0, 0, 0)
                    ivBottom.layoutParams = params
                    // Subtracting popupHeight puts the popup's bottom edge at the point's y.
                    popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - distance,
                        location[1] + y - popupHeight
                    )
                } else if (x + margin - popupWidth / 2 < 0) {
                    // Left overflow: with x 20, margin 63 and popup 400, 20 + 63 - 200 is -117, so
                    // distance is 83 and the popup starts at location[0] - 73.
                    val distance = x + margin
                    val params =
                        ivBottom.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(distance, 0, 0, 0)
                    ivBottom.layoutParams = params
                    popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - distance,
                        location[1] + y - popupHeight
                    )
                } else {
                    // Centred case: with popup 400, distance is 200, so the popup starts at
                    // location[0] + x - 210.
                    val distance = popupWidth / 2
                    val params =
                        ivBottom.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(distance, 0, 0, 0)
                    ivBottom.layoutParams = params
                    //算出文字居中所需要的距离
                    popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - distance,
                        location[1] + y - popupHeight
                    )
                }
                // 非长按时2秒后自动关闭弹窗
                if (!isLong) {
                    // Each short press posts its own delayed dismiss on the view.
                    view.postDelayed(ChartPopupRunnable(this), 2000)
                }
            } else {
                // Other codes either log out when the session is judged expired or show the server
                // message.
                if (isLoginExpired(apiResult.code, apiResult.message)) {
                    logout(this)
                } else {
                    showToast(apiResult.message)
                }
            }
        }  catch (e: Exception) {
            showToast(e.toString())
        }
    }
