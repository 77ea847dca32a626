package com.cytaria.accounting.immediately.bean

/**
 * The weeks, months and years the chart can be switched to.
 */
class JDBillTimeBean(
    var weekList: MutableList<InfoBean>? = null,
    var monthList: MutableList<InfoBean>? = null,
    var yearList: MutableList<InfoBean>? = null
) {

    /**
     * index is the week of the year, the month (1-12) or the year; indexName its label.
     */
    class InfoBean(
        var index: Int? = null,
        var indexName: String = ""
    )
}
