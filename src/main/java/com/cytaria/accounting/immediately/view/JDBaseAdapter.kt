package com.cytaria.accounting.immediately.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.immediately.R

/**
 * Shared list adapter: header views first, then one row per item of [data]. Click positions index
 * [data], so they never count the header views.
 */
abstract class JDBaseAdapter<T>(protected var data: List<T> = emptyList()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: JDBaseAdapter<*>, view: View, position: Int)
    }

    private val headerViews = ArrayList<View>()
    private var onItemClickListener: OnItemClickListener? = null

    /** Layout of a data row of the given view type. */
    protected abstract fun layoutOf(viewType: Int): Int

    /** Fills [itemView] with [item], the element at [position] of [data]. */
    protected abstract fun bind(itemView: View, item: T, position: Int)

    protected open fun viewTypeOf(item: T): Int = 0

    /** The view of a row that reports clicks; null for rows that take none. */
    protected open fun clickViewOf(itemView: View): View? = itemView

    /** Rows shown for [data]. */
    protected open fun dataCount(): Int = data.size

    /** Shows the amount [text] in red for income, green for expense. */
    protected fun showAmount(view: TextView, text: String, income: Boolean) {
        view.text = text
        view.setTextColor(ContextCompat.getColor(view.context, if (income) R.color.color_red else R.color.color_green))
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun addHeaderView(view: View) {
        if (view.layoutParams == null) {
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        headerViews.add(view)
        notifyDataSetChanged()
    }

    /** Shows [list] from now on, the same instance, so later changes to it show on a redraw. */
    fun setNewData(list: List<T>?) {
        data = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = headerViews.size + dataCount()

    override fun getItemViewType(position: Int): Int =
        if (position < headerViews.size) TYPE_HEADER + position
        else viewTypeOf(data[position - headerViews.size])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType >= TYPE_HEADER) headerViews[viewType - TYPE_HEADER]
        else LayoutInflater.from(parent.context).inflate(layoutOf(viewType), parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < headerViews.size) return
        val index = position - headerViews.size
        bind(holder.itemView, data[index], index)
        clickViewOf(holder.itemView)?.setOnClickListener {
            onItemClickListener?.onItemClick(this, it, index)
        }
    }

    companion object {
        private const val TYPE_HEADER = 100000
    }
}
