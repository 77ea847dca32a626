/*
 * Binds SearchSection rows for search results through JDBaseAdapter's hooks. viewTypeOf picks the
 * header or bill layout, clickViewOf gives tv_bill as the click target, and bind fills the row
 * from jDSearchBillBean or userAccountBook.
 */
package com.billbook.app.ui.adapter

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.home.SearchSection
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Search results: a day header (date, income, expense) followed by the matching bills. Only the
 * tv_bill of a bill row reports clicks.
 */
class JDSearchBillAdapter(list: MutableList<SearchSection>) : JDBaseAdapter<SearchSection>(list) {

    override fun viewTypeOf(item: SearchSection): Int = if (item.isHeader) 1 else 0

    override fun layoutOf(viewType: Int): Int =
        if (viewType == 1) R.layout.item_search_bill_header else R.layout.item_search_bill_entry

    override fun clickViewOf(itemView: View): View? = itemView.findViewById(R.id.tv_bill)

    override fun bind(itemView: View, item: SearchSection, position: Int) {
        val day = item.jDSearchBillBean
        val book = item.userAccountBook
        if (item.isHeader && day != null) {
            itemView.findViewById<TextView>(R.id.tv_search_day_date).text = day.billDate
            itemView.findViewById<TextView>(R.id.tv_search_day_amount).text =
                "收入：${day.incomeAmount}  支出：${day.expenditureAmount}"
        } else if (book != null) {
            // This bill object has no numeric billType, so income is told by billTypeName equal to
            // "收入". Anything else is shown with a minus sign.
            val income = book.billTypeName == "收入"
            itemView.findViewById<TextView>(R.id.tv_bill).text =
                if (book.remarks.isNullOrEmpty()) book.billName else "${book.billName}\n${book.remarks}"
            itemView.findViewById<TextView>(R.id.tv_search_bill_date).text =
                "${book.billDate ?: ""}  ${book.billTypeName}"
            val sign = if (income) "+" else "-"
            showAmount(itemView.findViewById(R.id.tv_search_bill_amount), sign + book.billAmount, income)
        }
    }
}
