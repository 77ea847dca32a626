/*
 * Holds one row for a sectioned search list: either a search result bill bean, marked as a header
 * or not, or a single user account book entry, with the other field left null.
 */
package com.cytaria.accounting.immediately.ui.home

import app.common.core.core.core.common.SectionEntity
import com.cytaria.accounting.immediately.bean.JDSearchBillBean

class SearchSection : SectionEntity{
    override var isHeader: Boolean = false
    var userAccountBook: JDSearchBillBean.UserAccountBook? = null
    var jDSearchBillBean :JDSearchBillBean? = null

    constructor(isHeader: Boolean, jDSearchBillBean: JDSearchBillBean) {
        this.isHeader = isHeader
        this.jDSearchBillBean = jDSearchBillBean
    }
    constructor(userAccountBook : JDSearchBillBean.UserAccountBook){
        this.userAccountBook = userAccountBook
    }
}
