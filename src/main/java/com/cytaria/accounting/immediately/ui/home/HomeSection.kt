/*
 * Holds one row of the home list. It is either a header carrying a day's DailyBillDetail or a
 * content row carrying one UserAccountBook, depending on which constructor built it.
 */
package com.cytaria.accounting.immediately.ui.home

import com.cytaria.accounting.immediately.bean.HomeBillBean
import u9dd9u9f98.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u8836u9c45u9f15.u8836u9c45u9f15.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98.u9b1au9b1au9dd9u8c9cu7c72

/**
 * header 和 content 共用bean
 */
class HomeSection : u9b1au9b1au9dd9u8c9cu7c72 {

    override var isHeader = false
    var dailyBillDetail: HomeBillBean.DailyBillDetail? = null
    var userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook? = null//用户账本实体类


    /**
     * @param isHeader         true 代表是标题
     */
    constructor(isHeader: Boolean, dailyBillDetail: HomeBillBean.DailyBillDetail) {
        this.isHeader = isHeader
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * Leaves isHeader false and dailyBillDetail null, so a content row carries only its account
     * book.
     */
    constructor(userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
