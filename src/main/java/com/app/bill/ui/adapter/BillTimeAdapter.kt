package com.app.bill.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDBillTimeBean
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Period chips (weeks, months or years) by indexName; the checked one is highlighted.
 */
class BillTimeAdapter : JDBaseAdapter<JDBillTimeBean.InfoBean>() {

    private var checkedPosition = -1

    fun setCheckedPosition(position: Int) {
        checkedPosition = position
    }

    override fun layoutOf(viewType: Int): Int = R.layout.item_bill_time_chip

    override fun bind(itemView: View, item: JDBillTimeBean.InfoBean, position: Int) {
        val chip = itemView as TextView
        val checked = position == checkedPosition
        chip.text = item.indexName
        chip.setTextColor(ContextCompat.getColor(chip.context, if (checked) R.color.colorWhite else R.color.jd_text2A2A2A))
        chip.setBackgroundColor(ContextCompat.getColor(chip.context, if (checked) R.color.main_color else R.color.color_f5f6fa))
    }
}
