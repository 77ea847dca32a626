// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), used in XML around a
// ClassicsHeader, the content view and an optional ClassicsFooter (one is added when missing).
// Pulling the content down, while it cannot scroll up, reveals the header; released past the trigger
// distance it calls onRefresh and holds the header open until the refresh is finished. Pulling up at
// the end of the content does the same with the footer and onLoadMore. The pull distance is the
// finger's travel, capped at the header (footer) height times its drag rate.
package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlin.math.abs

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs), RefreshLayout {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val density = resources.displayMetrics.density
    private var header: ClassicsHeader? = null
    private var footer: ClassicsFooter? = null
    private var content: View? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null

    private var headerHeightDp = 60f
    private var footerHeightDp = 60f
    private var headerMaxDragRate = 2f
    private var footerMaxDragRate = 2f
    private var headerTriggerRate = 1f
    private var footerTriggerRate = 1f
    private var refreshEnabled = true
    private var loadMoreEnabled = true
    private var autoLoadMore = true

    /** Positive while the header shows, negative while the footer shows. */
    private var offset = 0f
    private var refreshing = false
    private var loading = false
    private var downX = 0f
    private var downY = 0f
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private var dragDirection = 0

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    override fun finishRefresh() {
        if (!refreshing) return
        refreshing = false
        header?.stampLastTime()
        moveTo(0f)
    }

    override fun finishLoadMore() {
        if (!loading) return
        loading = false
        moveTo(0f)
    }

    // The members below are called by HomeMSFragment on its refresh layout: the six Float ones under
    // the comment "//下拉刷新控件参数", some again around the list's slide animation.

    /**
     * Called with 100f under //下拉刷新控件参数, 0f before the slide and 100f after it. Used here as the header's
     * height in dp.
     */
    fun 簾籲貜鼕癵(value: Float) {
        headerHeightDp = value
        requestLayout()
    }

    /**
     * Called with 100f under //下拉刷新控件参数, 0f before the slide and 100f after it. Used here as the footer's
     * height in dp.
     */
    fun 齇籲鱅蠶籲竈鬚颱癵(value: Float) {
        footerHeightDp = value
        requestLayout()
    }

    /**
     * Called with 1.5f under //下拉刷新控件参数. Used here to cap a pull down at the header height times the value.
     */
    fun 癵鱅籲糴糴鷙蠶(value: Float) {
        headerMaxDragRate = value
    }

    /** Called with 1.5f under //下拉刷新控件参数. Used here to cap a pull up at the footer height times the value. */
    fun 鬚鷙爩爩鱅(value: Float) {
        footerMaxDragRate = value
    }

    /**
     * Called with 1.0f under //下拉刷新控件参数. Here a pull down past the header height times the value calls
     * onRefresh.
     */
    fun 鬚癵鼕蠶(value: Float) {
        headerTriggerRate = value
    }

    /**
     * Called with 1.0f under //下拉刷新控件参数. Here a pull up past the footer height times the value calls
     * onLoadMore.
     */
    fun 竈鼕鷙蠶爩癵(value: Float) {
        footerTriggerRate = value
    }

    /**
     * Called with false before setOnLoadMoreListener. Here true lets a scroll to the list's end call
     * onLoadMore.
     */
    fun 糴籲貜鱅鱅竈蠶(value: Boolean) {
        autoLoadMore = value
    }

    /** Called with false before the slide and true after it. Here false stops pulls down. */
    fun 竈爩癵籲(value: Boolean) {
        refreshEnabled = value
    }

    /** Called with false before the slide and true after it. Here false stops pulls up and onLoadMore. */
    fun 颱齇蠶爩貜鬚(value: Boolean) {
        loadMoreEnabled = value
    }

    /** Called on each path that ends a refresh or load, next to 蠶爩竈糴鬚籲鬚. Here it ends a running refresh. */
    fun 鬚蠶矡糴() {
        finishRefresh()
    }

    /** Called on each path that ends a refresh or load, next to 鬚蠶矡糴. Here it ends a running load. */
    fun 蠶爩竈糴鬚籲鬚() {
        finishLoadMore()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        when (child) {
            is ClassicsHeader -> header = child
            is ClassicsFooter -> footer = child
            else -> if (content == null) {
                content = child
                (child as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (dy > 0 && autoLoadMore && !recyclerView.canScrollVertically(1)) {
                            startLoadMore()
                        }
                    }
                })
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (header == null) addView(ClassicsHeader(context))
        if (footer == null) addView(ClassicsFooter(context))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        val innerWidth = MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        content?.takeIf { it.visibility != GONE }?.let {
            measureChild(
                it,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        header?.measure(innerWidth, MeasureSpec.makeMeasureSpec(headerHeight().toInt(), MeasureSpec.EXACTLY))
        footer?.measure(innerWidth, MeasureSpec.makeMeasureSpec(footerHeight().toInt(), MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        val top = paddingTop
        content?.let { it.layout(left, top, left + it.measuredWidth, top + it.measuredHeight) }
        header?.let { it.layout(left, top - it.measuredHeight, left + it.measuredWidth, top) }
        val bottom = b - t - paddingBottom
        footer?.let { it.layout(left, bottom, left + it.measuredWidth, bottom + it.measuredHeight) }
        applyOffset()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragDirection = 0
            }
            MotionEvent.ACTION_MOVE -> if (dragDirection == 0) dragDirection = dragStart(ev)
        }
        return dragDirection != 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragDirection = 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragDirection == 0) dragDirection = dragStart(ev)
                if (dragDirection != 0) drag(ev.y - downY)
            }
            MotionEvent.ACTION_UP -> if (dragDirection != 0) release()
            MotionEvent.ACTION_CANCEL -> if (dragDirection != 0) moveTo(0f)
        }
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            dragDirection = 0
        }
        return true
    }

    /** The direction of a pull this move starts, or 0 when it starts none. */
    private fun dragStart(ev: MotionEvent): Int {
        if (refreshing || loading) return 0
        val dx = ev.x - downX
        val dy = ev.y - downY
        if (abs(dy) <= touchSlop || abs(dy) < abs(dx)) return 0
        return when {
            dy > 0 && refreshEnabled && headerShown() && !canScroll(content, -1) -> 1
            dy < 0 && loadMoreEnabled && footerShown() && !canScroll(content, 1) -> -1
            else -> 0
        }
    }

    private fun drag(distance: Float) {
        if (dragDirection > 0) {
            moveTo(distance.coerceIn(0f, headerHeight() * headerMaxDragRate))
            header?.onState(if (offset >= headerTrigger()) STATE_RELEASE else STATE_NONE)
        } else {
            moveTo(distance.coerceIn(-footerHeight() * footerMaxDragRate, 0f))
            footer?.onState(if (-offset >= footerTrigger()) STATE_RELEASE else STATE_NONE)
        }
    }

    private fun release() {
        if (dragDirection > 0 && offset > 0 && offset >= headerTrigger()) {
            refreshing = true
            moveTo(headerHeight())
            header?.onState(STATE_WORKING)
            footer?.onState(STATE_OTHER_END_WORKING)
            refreshListener?.onRefresh(this)
        } else if (dragDirection < 0 && offset < 0 && -offset >= footerTrigger()) {
            startLoadMore()
        } else {
            moveTo(0f)
        }
    }

    private fun startLoadMore() {
        if (refreshing || loading || !loadMoreEnabled) return
        loading = true
        moveTo(-footerHeight())
        footer?.onState(STATE_WORKING)
        loadMoreListener?.onLoadMore(this)
    }

    private fun moveTo(newOffset: Float) {
        offset = newOffset
        if (offset == 0f) {
            header?.onState(STATE_NONE)
            footer?.onState(STATE_NONE)
        }
        applyOffset()
    }

    private fun applyOffset() {
        content?.translationY = offset
        header?.translationY = offset
        footer?.translationY = offset
    }

    private fun canScroll(view: View?, direction: Int): Boolean {
        if (view == null || view.visibility != VISIBLE) return false
        if (view.canScrollVertically(direction)) return true
        return view is ViewGroup && view !is RecyclerView &&
            (0 until view.childCount).any { canScroll(view.getChildAt(it), direction) }
    }

    private fun headerShown() = header?.visibility != GONE && headerHeight() > 0

    private fun footerShown() = footer?.visibility != GONE && footerHeight() > 0

    private fun headerHeight() = headerHeightDp * density

    private fun footerHeight() = footerHeightDp * density

    private fun headerTrigger() = headerHeight() * headerTriggerRate

    private fun footerTrigger() = footerHeight() * footerTriggerRate

    internal companion object {
        const val STATE_NONE = 0
        const val STATE_RELEASE = 1
        const val STATE_WORKING = 2
        const val STATE_OTHER_END_WORKING = 3
    }
}
