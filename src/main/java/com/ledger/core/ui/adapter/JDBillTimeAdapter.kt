/*
 * Each chip is bound as a TextView, with text and colours chosen by whether its data index equals
 * the stored selection. That index counts data rows only, as bind receives them; -1 selects none.
 */
package com.ledger.core.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDBillTimeBean
import com.cytaria.accounting.immediately.view.JDBaseAdapter

/**
 * Period chips (weeks, months or years) by indexName; the selected one is highlighted.
 */
open class JDBillTimeAdapter : JDBaseAdapter<JDBillTimeBean.InfoBean>() {

    private var selectedPosition = -1

    /**
     * Only stores the index; nothing is redrawn, so the caller must notify the adapter for chips
     * to recolour.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun layoutOf(viewType: Int): Int = R.layout.item_bill_time_chip

    override fun bind(itemView: View, item: JDBillTimeBean.InfoBean, position: Int) {
        // The chip layout's root must be a TextView, or this cast throws.
        val chip = itemView as TextView
        val selected = position == selectedPosition
        chip.text = item.indexName
        chip.setTextColor(ContextCompat.getColor(chip.context, if (selected) R.color.colorWhite else R.color.jd_text2A2A2A))
        chip.setBackgroundColor(ContextCompat.getColor(chip.context, if (selected) R.color.main_color else R.color.color_f5f6fa))
    }
}
