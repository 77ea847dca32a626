package com.app.common.base.adapter

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDYearBill
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Months of the year bill: month, income, expense and balance per row.
 */
class YearBillAdapter : JDBaseAdapter<JDYearBill.YearBillList>() {

    /** Shows [list] from now on; the caller redraws. */
    fun 癵鱅籲糴糴鷙蠶(list: MutableList<JDYearBill.YearBillList>) {
        data = list
    }

    override fun layoutOf(viewType: Int): Int = R.layout.item_year_bill

    override fun bind(itemView: View, item: JDYearBill.YearBillList, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_year_row_month).text = item.month
        itemView.findViewById<TextView>(R.id.tv_year_row_income).text = item.incomeAmount ?: "0"
        itemView.findViewById<TextView>(R.id.tv_year_row_expend).text = item.expenditureAmount ?: "0"
        itemView.findViewById<TextView>(R.id.tv_year_row_balance).text = item.balance ?: "0"
    }
}
