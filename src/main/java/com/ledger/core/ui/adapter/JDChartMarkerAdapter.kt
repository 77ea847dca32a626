package com.ledger.core.ui.adapter

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * The chart point popup's bills: at most three, name and amount.
 */
open class JDChartMarkerAdapter : JDBaseAdapter<JDSingleBillBean>() {

    /** Shows [list] from now on (null shows none); the caller redraws. */
    fun 癵鱅籲糴糴鷙蠶(list: List<JDSingleBillBean>?) {
        data = list ?: emptyList()
    }

    override fun dataCount(): Int = minOf(data.size, 3)

    override fun layoutOf(viewType: Int): Int = R.layout.item_chart_marker_bill

    override fun clickViewOf(itemView: View): View? = null

    override fun bind(itemView: View, item: JDSingleBillBean, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_marker_bill_name).text = item.billName
        itemView.findViewById<TextView>(R.id.tv_marker_bill_amount).text = item.billAmount?.toPlainString() ?: "0"
    }
}
