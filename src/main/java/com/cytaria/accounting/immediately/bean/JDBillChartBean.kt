package com.cytaria.accounting.immediately.bean

/**
 * Statistics of one period: totals, one point per day or month, and the ranking by category.
 */
class JDBillChartBean(
    var totalAmount: String = "0",
    var averageAmount: String? = null,
    var statisticsDataList: MutableList<StatisticsDataList>? = null,
    var typeStatisticsList: MutableList<TypeStatisticsList>? = null
) {

    /**
     * One chart point; index is the x label, indexStartDate/indexEndDate the point's range.
     */
    class StatisticsDataList(
        var index: Int = 0,
        var statisticsAmount: String = "0",
        var indexStartDate: String? = null,
        var indexEndDate: String? = null
    )

    /**
     * One category of the ranking: its total over the period and its share in percent.
     */
    class TypeStatisticsList(
        var billName: String? = null,
        var amount: String = "0",
        var proportion: String = "0",
        var billType: Int = 2
    )
}
