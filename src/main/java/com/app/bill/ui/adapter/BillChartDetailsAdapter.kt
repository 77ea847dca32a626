package com.app.bill.ui.adapter

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDSingleBillBean
import com.cytaria.accounting.immediately.view.JDBaseAdapter
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Bills of one category: name, date, amount and the bill's share of the period total.
 * [billType] 1 shows income amounts, 2 expense amounts.
 */
class BillChartDetailsAdapter(private val billType: Int) : JDBaseAdapter<JDSingleBillBean>() {

    private var amount: BigDecimal = BigDecimal.ZERO

    /** The period total the shares are taken of. */
    fun setAmount(amount: BigDecimal) {
        this.amount = amount
    }

    override fun layoutOf(viewType: Int): Int = R.layout.item_chart_details_bill

    override fun bind(itemView: View, item: JDSingleBillBean, position: Int) {
        val billAmount = item.billAmount ?: BigDecimal.ZERO
        val share = if (amount.signum() == 0) BigDecimal.ZERO
        else billAmount.multiply(BigDecimal(100)).divide(amount, 2, RoundingMode.HALF_UP)
        itemView.findViewById<TextView>(R.id.tv_details_bill_name).text = item.billName
        itemView.findViewById<TextView>(R.id.tv_details_bill_date).text = item.billDate
        itemView.findViewById<TextView>(R.id.tv_details_bill_share).text = "$share%"
        val sign = if (billType == 1) "+" else "-"
        showAmount(itemView.findViewById(R.id.tv_details_bill_amount), sign + billAmount.toPlainString(), billType == 1)
    }
}
