/*
 * Binds each JDClockBean's time into tv_clock_time, using one layout for every row.
 */
package com.common.base.ui.adapter

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDClockBean
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Reminder times, one row each.
 */
class ClockAdapter : JDBaseAdapter<JDClockBean>() {

    override fun layoutOf(viewType: Int): Int = R.layout.item_clock_time

    /**
     * Returns null, so no view in the row is given to the adapter as a click target.
     */
    override fun clickViewOf(itemView: View): View? = null

    override fun bind(itemView: View, item: JDClockBean, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_clock_time).text = item.time
    }
}
