package com.ledger.core.ui.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDBillChartBean
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Category ranking of the chart: name, share of the period in percent with a bar, and total.
 * Each row's own billType picks the amount colour: the screen switches between expense and income
 * on this one adapter, so the [billType] it was built with may be stale.
 */
@Suppress("UNUSED_PARAMETER")
class MSBillChartAdapter(billType: Int) : JDBaseAdapter<JDBillChartBean.TypeStatisticsList>() {

    override fun layoutOf(viewType: Int): Int = R.layout.item_chart_ranking

    override fun bind(itemView: View, item: JDBillChartBean.TypeStatisticsList, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_rank_name).text = item.billName
        itemView.findViewById<TextView>(R.id.tv_rank_proportion).text = "${item.proportion}%"
        itemView.findViewById<ProgressBar>(R.id.pb_rank_proportion).progress =
            item.proportion.toDoubleOrNull()?.toInt() ?: 0
        showAmount(itemView.findViewById(R.id.tv_rank_amount), item.amount, item.billType == 1)
    }
}
