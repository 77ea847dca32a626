package com.cytaria.accounting.immediately.bean

/**
 * A budget to create (id null) or update; billName null is the month's total budget.
 */
class JDCreateBudgetBean(
    var id: Long? = null,
    var billName: String? = null,
    var budgetAmount: String = "0",
    var yearMonthPeriod: String = ""
)
