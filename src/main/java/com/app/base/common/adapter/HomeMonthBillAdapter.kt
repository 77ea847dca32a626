/*
 * Feeds HomeSection rows to JDBaseAdapter, which asks this class for each row's view type, layout,
 * click view and binding. Day headers and bills share one list. viewTypeOf tells them apart, and
 * bind fills the row from whichever of dailyBillDetail or userAccountBook it carries.
 */
package com.app.base.common.adapter

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.home.HomeSection
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Home month list: a day header (date, weekday, the day's income and expense) followed by that
 * day's bills. Only the ll_info of a bill row reports clicks.
 */
class HomeMonthBillAdapter(list: MutableList<HomeSection>) : JDBaseAdapter<HomeSection>(list) {

    /** Shows [list] from now on; the caller redraws. */
    fun 癵鱅籲糴糴鷙蠶(list: MutableList<HomeSection>) {
        data = list
    }

    /**
     * Type 1 is a header and 0 is a bill. layoutOf reads the same two numbers.
     */
    override fun viewTypeOf(item: HomeSection): Int = if (item.isHeader) 1 else 0

    override fun layoutOf(viewType: Int): Int =
        if (viewType == 1) R.layout.item_home_month_bill_header else R.layout.item_home_month_bill_entry

    override fun clickViewOf(itemView: View): View? = itemView.findViewById(R.id.ll_info)

    override fun bind(itemView: View, item: HomeSection, position: Int) {
        val day = item.dailyBillDetail
        val book = item.userAccountBook
        // A header row without dailyBillDetail falls through to the bill branch. When neither
        // object is set, bind writes nothing to the row.
        if (item.isHeader && day != null) {
            itemView.findViewById<TextView>(R.id.tv_home_day_date).text = day.billDate
            itemView.findViewById<TextView>(R.id.tv_home_day_week).text = day.weekFlag
            itemView.findViewById<TextView>(R.id.tv_home_day_amount).text =
                "收入：${day.incomeAmount}  支出：${day.expenditureAmount}"
        } else if (book != null) {
            // Only billType 1 counts as income. Any other value, such as 2, is shown as expense,
            // so billAmount "12.50" becomes "-12.50".
            val income = book.billType == 1
            itemView.findViewById<TextView>(R.id.tv_home_bill_name).text = book.billName
            // A null remark shows as empty text.
            itemView.findViewById<TextView>(R.id.tv_home_bill_remarks).text = book.remarks ?: ""
            itemView.findViewById<TextView>(R.id.tv_home_bill_type).text = book.billTypeName
            val sign = if (income) "+" else "-"
            showAmount(itemView.findViewById(R.id.tv_home_bill_amount), sign + book.billAmount, income)
        }
    }
}
