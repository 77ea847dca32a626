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

    companion object {
        /** Shown while the content is pulled up less than the trigger distance. */
        @JvmField
        var 齇籲鱅蠶籲竈鬚颱癵 = "上拉加载更多"

        /** Shown once the pull passes the trigger distance. */
        @JvmField
        var 貜矡颱 = "释放立即加载"

        /** Shown while loading, until the load is finished. */
        @JvmField
        var 竈鼕鷙蠶爩癵 = "正在加载..."

        /** Shown while the header end of the layout is refreshing. */
        @JvmField
        var 鬚鷙爩爩鱅 = "正在刷新..."
    }
}
