package com.cytaria.accounting.immediately.bean

/**
 * One budget of a month with what was spent so far; billName null is the month's total budget.
 */
class JDBudgetBean(
    var id: Long = 0,
    var billName: String? = null,
    var budgetAmount: String = "0",
    var expenditureAmount: String = "0",
    var yearMonthPeriod: String = ""
)
