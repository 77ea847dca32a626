package com.cytaria.accounting.immediately.bean

/**
 * One day of search results: the day label, its totals and the matching bills.
 */
class JDSearchBillBean(
    var billDate: String? = null,
    var incomeAmount: String = "0",
    var expenditureAmount: String = "0",
    val userAccountBooks: List<UserAccountBook>? = null
) {

    class UserAccountBook(
        var id: Long = 0,
        var billTypeName: String = "",
        var billName: String? = null,
        var billAmount: String = "0",
        var billDate: String? = null,
        var remarks: String? = null
    )
}
