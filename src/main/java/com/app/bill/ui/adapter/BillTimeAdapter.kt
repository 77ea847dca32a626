package com.app.bill.ui.adapter

import com.ledger.core.ui.adapter.JDBillTimeAdapter

/**
 * Period chips (weeks, months or years) by indexName; the checked one is highlighted.
 */
class BillTimeAdapter : JDBillTimeAdapter() {

    fun setCheckedPosition(position: Int) = setSelectedPosition(position)
}
