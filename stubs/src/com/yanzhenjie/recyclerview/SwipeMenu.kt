// Stand-in for SwipeRecyclerView's menu types (com.yanzhenjie.recyclerview): SwipeMenuCreator builds
// a row's menus, SwipeMenu holds their items, SwipeMenuItem is one button of a menu, and
// OnItemMenuClickListener is told which row's menu item was tapped.
package com.yanzhenjie.recyclerview

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue

fun interface SwipeMenuCreator {
    fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int)
}

fun interface OnItemMenuClickListener {
    /** [adapterPosition] is the row's position in the app's adapter, header views not counted. */
    fun onItemClick(menuBridge: SwipeMenuBridge, adapterPosition: Int)
}

class SwipeMenu internal constructor() {
    internal val items = ArrayList<SwipeMenuItem>()

    fun addMenuItem(item: SwipeMenuItem) {
        items.add(item)
    }
}

class SwipeMenuItem(context: Context?) {
    internal var text = ""
    internal var textColor = Color.WHITE
    internal var textSizePx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 16f, (context?.resources ?: Resources.getSystem()).displayMetrics
    )
    internal var backgroundColor = Color.GRAY
    internal var width = 0
    /** A height in pixels, or -1 (MATCH_PARENT) for the row's height. */
    internal var height = -1

    fun setText(text: String) = apply { this.text = text }

    fun setTextColor(color: Int) = apply { textColor = color }

    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

    fun setWidth(width: Int) = apply { this.width = width }

    fun setHeight(height: Int) = apply { this.height = height }

    // Called by HomeMSFragment on its delete item, under "//右侧删除菜单".

    /** Called with the colour c_FF5A5A. Here the item's background colour. */
    fun 鬚蠶矡糴(value: Int) = apply { backgroundColor = value }

    /** Called with the colour jd_black. Here the colour of the item's text. */
    fun 貜鬚鷙(value: Int) = apply { textColor = value }

    /** Called with dp2px(67f). Here the item's width in pixels. */
    fun 鷙蠶龘籲龘矡鼕齇(value: Int) = apply { width = value }

    /** Called with MATCH_PARENT. Here the item's height (-1 takes the row's height). */
    fun 爩颱(value: Int) = apply { height = value }
}
