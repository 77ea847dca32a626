package com.cytaria.accounting.immediately.bean

/**
 * The totals of one year and its months.
 */
class JDYearBill(
    var totalExpenditureAmount: String = "0",
    var totalIncomeAmount: String = "0",
    var totalBalance: String = "0",
    var yearBillList: MutableList<YearBillList>? = null
) {

    /**
     * One month of the year; month is the label such as "5月".
     */
    class YearBillList(
        var month: String? = null,
        var incomeAmount: String? = null,
        var expenditureAmount: String? = null,
        var balance: String? = null,
        var lastMonthBalance: String? = "0"
    )
}
