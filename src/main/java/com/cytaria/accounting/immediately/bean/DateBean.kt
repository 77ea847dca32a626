package com.cytaria.accounting.immediately.bean

/**
 * The bills of an exported date range, read from a JSON array.
 */
class DateBean : ArrayList<DateBean.Item>() {

    class Item(
        var billAmount: String = "0",
        var billTypeName: String? = null,
        var billDate: String? = null,
        var billName: String? = null,
        var remarks: String? = null
    )
}
