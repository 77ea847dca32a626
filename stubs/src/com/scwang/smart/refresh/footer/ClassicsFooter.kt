// Stand-in for SmartRefreshLayout's ClassicsFooter (com.scwang.smart.refresh.footer): the footer
// below the content, with a spinner and the state text. The texts are class-wide and read each time
// the state changes, so the values the home screen assigns show on every footer.
package com.scwang.smart.refresh.footer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val spinner = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
    private val title = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        spinner.visibility = GONE
        addView(spinner)
        addView(title)
        onState(SmartRefreshLayout.STATE_NONE)
    }

    internal fun onState(state: Int) {
        title.text = when (state) {
            SmartRefreshLayout.STATE_RELEASE -> 貜矡颱
            SmartRefreshLayout.STATE_WORKING -> 竈鼕鷙蠶爩癵
            SmartRefreshLayout.STATE_OTHER_END_WORKING -> 鬚鷙爩爩鱅
            else -> 齇籲鱅蠶籲竈鬚颱癵
        }
        spinner.visibility = if (state == SmartRefreshLayout.STATE_WORKING) VISIBLE else GONE
    }

    // HomeMSFragment sets all four texts; the other screens' layouts declare no footer.
    companion object {
        /** Set to "上拉查看上月数据". Shown here while the pull up is short of the trigger distance. */
        @JvmField
        var 齇籲鱅蠶籲竈鬚颱癵 = ""

        /** Set to "上拉查看上月数据". Shown here once the pull up passes the trigger distance. */
        @JvmField
        var 貜矡颱 = ""

        /** Set to "...正在加载...". Shown here while onLoadMore's work runs. */
        @JvmField
        var 竈鼕鷙蠶爩癵 = ""

        /** Set to "...正在加载...". Shown here while onRefresh's work runs. */
        @JvmField
        var 鬚鷙爩爩鱅 = ""
    }
}
