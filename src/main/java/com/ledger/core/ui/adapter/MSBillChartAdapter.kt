package com.ledger.core.ui.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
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
        val income = item.billType == 1
        itemView.findViewById<TextView>(R.id.tv_rank_name).text = item.billName
        itemView.findViewById<TextView>(R.id.tv_rank_proportion).text = "${item.proportion}%"
        itemView.findViewById<ProgressBar>(R.id.pb_rank_proportion).progress =
            item.proportion.toDoubleOrNull()?.toInt() ?: 0
        val amount = itemView.findViewById<TextView>(R.id.tv_rank_amount)
        amount.text = item.amount
        amount.setTextColor(
            ContextCompat.getColor(itemView.context, if (income) R.color.color_red else R.color.color_green)
        )
    }
}
