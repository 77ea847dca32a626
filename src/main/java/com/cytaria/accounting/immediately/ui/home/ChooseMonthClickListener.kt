/*
 * Shows a month selection built with u8836u9c45u9f15, pre-set to the fragment's current
 * chooseMonth, and handles the picked date in the lambda passed to it. The lambda writes the
 * picked month back to fragment.chooseMonth, shows it in tv_year and tv_month, then reloads.
 * Logged-in users reload from the server through requestData; other users reload from local data
 * through refreshLocalData.
 */
package com.cytaria.accounting.immediately.ui.home

import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Calendar
import app.session.isLoggedIn
import app.session.showToast
import u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15

class ChooseMonthClickListener(private val fragment: HomeMSFragment) : JDRxUtils.OnEvent {

    override fun onEventClick() {
        // The analytics event is recorded first, so it is counted even if parsing chooseMonth
        // below throws.
        MobclickAgent.onEvent(fragment.activity,"chooseMonth")
        //时间选择器
        val split: List<String> = fragment.chooseMonth.split("-")
        //设置开始范围
        val startDate = Calendar.getInstance()
        // The indexed set calls Calendar.set(year, month, day) with a zero-based month, so this is
        // 1 January 1900. endDate below becomes 1 January 2100, and the two dates are passed as
        // the range.
        startDate[1900, 0] = 1
        //设置结束范围
        val endDate = Calendar.getInstance()
        endDate[2100, 0] = 1
        val selectedDate = Calendar.getInstance()
        // chooseMonth must be in year-month form such as "2024-05", which gives year 2024, month
        // index 4 and day 1. A value without a hyphen or with non-numeric parts throws here.
        selectedDate[split[0].toInt(), split[1].toInt() - 1] = 1

        val pvTime = u8836u9c45u9f15(fragment.activity) { date, v ->
            val sdf = SimpleDateFormat("yyyy-MM")
            val tvYear = fragment.view!!.findViewById(R.id.tv_year) as TextView
            val tvMonth = fragment.view!!.findViewById(R.id.tv_month) as TextView
            // The picked date is cut down to year and month, so a date in March 2023 becomes
            // "2023-03" and the labels show "2023" and "03". This runs before the login and
            // network checks, so the labels change even when the offline branch only shows a
            // toast.
            fragment.chooseMonth = sdf.format(date)
                val timeStr = fragment.chooseMonth.split("-")
                tvYear.text = timeStr[0]
                tvMonth.text = timeStr[1]
                if (isLoggedIn()) {
                    if (isInternetAvailable()) {
                        //请求数据
                        fragment.showProgressDialog(R.string.text_loading)
                        // Both branches clear isRefresh and isLoadMore before loading the new month.
                        fragment.isRefresh = false
                        fragment.isLoadMore = false
                        fragment.requestData()
                    } else {
                        showToast("网络连接失败")
                    }
                } else {
                    //刷新本地数据
                    fragment.isRefresh = false
                    fragment.isLoadMore = false
                    fragment.refreshLocalData()
                }

        }

            .龘鷙(booleanArrayOf(true, true, false, false, false, false))
            .龘鱅籲糴貜鱅("取消")
            .鷙蠶龘籲龘矡鼕齇("确定")
            .鷙龘(20)
            .竈矡蠶鬚鱅(20)
            .癵籲簾龘龘齇齇鱅("选择月份")
            .鬚蠶矡糴(false)
            .糴蠶竈颱癵籲鼕癵簾(false)
            .蠶爩竈糴鬚籲鬚(fragment.resources.getColor(R.color.colorWhite))
            .貜貜糴蠶鼕蠶糴(fragment.resources.getColor(R.color.base_title_color))
            .貜鬚鷙(fragment.resources.getColor(R.color.base_title_color))
            .竈爩(fragment.resources.getColor(R.color.base_title_color))
            .籲蠶鱅矡(fragment.resources.getColor(R.color.colorWhite))
            .鬚颱(selectedDate)
            .爩颱(startDate, endDate)
            .鼕蠶鱅爩鬚蠶鬚("年", "月", "", "", "", "")
            .鬚鬚鷙貜籲(false)
            .貜齇蠶癵鼕蠶籲龘(false).蠶鱅鼕()
        pvTime.龘鷙()
    }
}
