// Stand-in for SmartRefreshLayout's ClassicsHeader (com.scwang.smart.refresh.header): the header
// above the content, with a spinner, the state text and the time of the last refresh.
package com.scwang.smart.refresh.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val spinner = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    private val title = TextView(context)
    private val lastTime = TextView(context)
    private var spinnerEnabled = true

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.gravity = Gravity.CENTER_HORIZONTAL
        texts.addView(title)
        texts.addView(lastTime)
        spinner.visibility = GONE
        addView(spinner)
        addView(texts)
        lastTime.textSize = 12f
        stampLastTime()
        onState(SmartRefreshLayout.STATE_NONE)
    }

    /** Shows or hides the line with the time of the last refresh. */
    fun setEnableLastTime(enabled: Boolean) = apply { lastTime.visibility = if (enabled) VISIBLE else GONE }

    /** Called by HomeMSFragment with false on class_header. Here false hides the spinner while refreshing. */
    fun 鱅爩鼕颱鬚鼕(value: Boolean) = apply {
        spinnerEnabled = value
        if (!value) spinner.visibility = GONE
    }

    internal fun onState(state: Int) {
        title.text = when (state) {
            SmartRefreshLayout.STATE_RELEASE -> "释放立即刷新"
            SmartRefreshLayout.STATE_WORKING -> "正在刷新..."
            else -> "下拉可以刷新"
        }
        spinner.visibility = if (state == SmartRefreshLayout.STATE_WORKING && spinnerEnabled) VISIBLE else GONE
    }

    internal fun stampLastTime() {
        lastTime.text = "上次更新 " + SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date())
    }
}
