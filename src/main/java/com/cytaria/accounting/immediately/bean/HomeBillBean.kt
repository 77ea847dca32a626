package com.cytaria.accounting.immediately.bean

/**
 * One month of bills: the month totals, the neighbouring months that hold bills and the days.
 * Amounts are decimal text.
 */
class HomeBillBean(
    var totalIncomeAmount: String = "0",
    var totalExpenditureAmount: String = "0",
    val lastMonth: String? = null,
    val nextMonth: String? = null,
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null
) {

    /**
     * One day of a month; billDate is the label "MM月dd日", weekFlag "星期x".
     */
    class DailyBillDetail(
        var id: Long = 0,
        var billDate: String? = null,
        var weekFlag: String? = null,
        var incomeAmount: String = "0",
        var expenditureAmount: String = "0",
        var userAccountBooks: MutableList<UserAccountBook>? = null
    ) {

        /**
         * One bill of a day. billType 1 is income ("收入"), 2 expense ("支出"); billDate is
         * "yyyy-MM-dd".
         */
        class UserAccountBook(
            var id: Long = 0,
            var dailyBillId: Long = 0,
            var billAmount: String = "0",
            var billTypeName: String = "",
            var billName: String = "",
            var billDate: String = "",
            var remarks: String? = null,
            var billType: Int = 2
        )
    }
}
