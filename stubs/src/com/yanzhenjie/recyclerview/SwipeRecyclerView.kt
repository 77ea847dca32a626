// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview): a RecyclerView whose rows show their
// right menu, built by the SwipeMenuCreator, when swiped left. The menu is drawn in the space the row
// uncovers; a tap on one of its items calls the OnItemMenuClickListener with the row's position in
// the app's adapter. Header views are added through an adapter wrapper, so positions given to the
// creator and the listener count data rows only. Left menus are not shown.
package com.yanzhenjie.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SwipeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val headers = ArrayList<View>()
    private val bridge = SwipeMenuBridge(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var menuCreator: SwipeMenuCreator? = null
    private var menuClickListener: OnItemMenuClickListener? = null

    /** The row being swiped or left open, its menu and its data position. */
    private var menuRow: View? = null
    private var menu: SwipeMenu? = null
    private var menuPosition = NO_POSITION
    private var touchMode = TOUCH_NONE
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f

    init {
        addOnChildAttachStateChangeListener(object : OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            override fun onChildViewDetachedFromWindow(view: View) {
                view.translationX = 0f
                if (view === menuRow) clearMenu()
            }
        })
    }

    fun setSwipeMenuCreator(creator: SwipeMenuCreator) {
        menuCreator = creator
    }

    fun setOnItemMenuClickListener(listener: OnItemMenuClickListener) {
        menuClickListener = listener
    }

    fun addHeaderView(view: View) {
        headers.add(view)
        adapter?.notifyItemInserted(headers.size - 1)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        closeMenu()
        @Suppress("UNCHECKED_CAST")
        super.setAdapter((adapter as Adapter<ViewHolder>?)?.let { HeaderAdapter(it) })
    }

    internal fun closeMenu() {
        menuRow?.translationX = 0f
        clearMenu()
        invalidate()
    }

    private fun clearMenu() {
        menuRow = null
        menu = null
        menuPosition = NO_POSITION
    }

    private fun dataPosition(row: View): Int {
        val position = getChildAdapterPosition(row)
        return if (position == NO_POSITION || position < headers.size) NO_POSITION else position - headers.size
    }

    private fun menuWidth() = menu?.items?.sumOf { it.width } ?: 0

    /** Whether (x, y) lies in the uncovered menu area of the open row. */
    private fun inMenu(x: Float, y: Float): Boolean {
        val row = menuRow ?: return false
        return row.translationX < 0 && y >= row.top && y < row.bottom &&
            x >= row.right + row.translationX && x < row.right
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
            touchMode = TOUCH_NONE
            if (menuRow != null) {
                // With a menu open, a tap on it is a menu tap; any other touch just closes it.
                touchMode = if (inMenu(e.x, e.y)) TOUCH_MENU else TOUCH_CLOSE
                if (touchMode == TOUCH_CLOSE) closeMenu()
                return true
            }
        } else if (e.actionMasked == MotionEvent.ACTION_MOVE && touchMode == TOUCH_NONE && swipeStart(e)) {
            return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (touchMode == TOUCH_NONE && e.actionMasked == MotionEvent.ACTION_MOVE) swipeStart(e)
        when (touchMode) {
            TOUCH_NONE -> return super.onTouchEvent(e)
            TOUCH_SWIPE -> swipe(e)
            TOUCH_MENU -> if (e.actionMasked == MotionEvent.ACTION_UP) menuTap(e)
        }
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            touchMode = TOUCH_NONE
        }
        return true
    }

    /** Starts swiping the row under the finger when the move is mostly to the left and it has a menu. */
    private fun swipeStart(e: MotionEvent): Boolean {
        val dx = e.x - downX
        if (dx >= -touchSlop || abs(dx) <= abs(e.y - downY)) return false
        val creator = menuCreator ?: return false
        val row = findChildViewUnder(downX, downY) ?: return false
        val position = dataPosition(row)
        if (position == NO_POSITION) return false
        val rightMenu = SwipeMenu()
        creator.onCreateMenu(SwipeMenu(), rightMenu, position)
        if (rightMenu.items.isEmpty()) return false
        menuRow = row
        menu = rightMenu
        menuPosition = position
        startTranslation = row.translationX
        touchMode = TOUCH_SWIPE
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    private fun swipe(e: MotionEvent) {
        val row = menuRow ?: return
        val width = menuWidth().toFloat()
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> row.translationX = (startTranslation + e.x - downX).coerceIn(-width, 0f)
            // Unlike SwipeRecyclerView, which scrolls a released menu open or shut with an
            // animation, this stub sets the row's final translation in one step.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                // Released past half the menu width it stays open, otherwise it closes.
                if (-row.translationX > width / 2) row.translationX = -width else closeMenu()
        }
        invalidate()
    }

    private fun menuTap(e: MotionEvent) {
        if (inMenu(e.x, e.y) && abs(e.x - downX) <= touchSlop) {
            menuClickListener?.onItemClick(bridge, menuPosition)
        }
    }

    /**
     * SwipeRecyclerView lays the menu items out as real views beside each row, but this stub
     * paints them as rectangles and text on the canvas. Only each item's text and colours ever
     * show, and a tap reaches an item only by its position, checked in inMenu.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val row = menuRow ?: return
        val items = menu?.items ?: return
        if (row.translationX >= 0) return
        canvas.save()
        var left = row.right + row.translationX
        canvas.clipRect(left, row.top.toFloat(), row.right.toFloat(), row.bottom.toFloat())
        for (item in items) {
            val height = if (item.height < 0 || item.height > row.height) row.height else item.height
            val top = row.top + (row.height - height) / 2f
            paint.color = item.backgroundColor
            canvas.drawRect(left, top, left + item.width, top + height, paint)
            paint.color = item.textColor
            paint.textSize = item.textSizePx
            paint.textAlign = Paint.Align.CENTER
            val baseline = top + height / 2f - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(item.text, left + item.width / 2f, baseline, paint)
            left += item.width
        }
        canvas.restore()
    }

    /** Puts the header views before the app's rows and passes everything else on to its adapter. */
    private inner class HeaderAdapter(private val inner: Adapter<ViewHolder>) : Adapter<ViewHolder>() {
        init {
            setHasStableIds(inner.hasStableIds())
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() {
                    closeMenu()
                    notifyDataSetChanged()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    notifyItemRangeChanged(positionStart + headers.size, itemCount)
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                    notifyItemRangeChanged(positionStart + headers.size, itemCount, payload)
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    closeMenu()
                    notifyItemRangeInserted(positionStart + headers.size, itemCount)
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    closeMenu()
                    notifyItemRangeRemoved(positionStart + headers.size, itemCount)
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    closeMenu()
                    notifyItemMoved(fromPosition + headers.size, toPosition + headers.size)
                }
            })
        }

        override fun getItemCount() = headers.size + inner.itemCount

        override fun getItemViewType(position: Int) =
            if (position < headers.size) HEADER_TYPE + position else inner.getItemViewType(position - headers.size)

        override fun getItemId(position: Int) =
            if (position < headers.size) NO_ID else inner.getItemId(position - headers.size)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val index = viewType - HEADER_TYPE
            if (index in headers.indices) {
                val view = headers[index]
                (view.parent as? ViewGroup)?.removeView(view)
                if (view.layoutParams !is LayoutParams) {
                    view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }
                return object : ViewHolder(view) {}
            }
            return inner.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position >= headers.size) inner.onBindViewHolder(holder, position - headers.size)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (position >= headers.size) inner.onBindViewHolder(holder, position - headers.size, payloads)
        }

        override fun onViewRecycled(holder: ViewHolder) {
            if (holder.itemViewType - HEADER_TYPE !in headers.indices) inner.onViewRecycled(holder)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            inner.onAttachedToRecyclerView(recyclerView)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView)
        }
    }

    private companion object {
        const val HEADER_TYPE = Int.MIN_VALUE
        const val TOUCH_NONE = 0
        const val TOUCH_SWIPE = 1
        const val TOUCH_MENU = 2
        const val TOUCH_CLOSE = 3
    }
}

/** Handed to the menu click listener; closes the open menu. */
class SwipeMenuBridge internal constructor(private val recyclerView: SwipeRecyclerView) {
    fun closeMenu() {
        recyclerView.closeMenu()
    }
}
