package com.cytaria.accounting.immediately.bean

import java.math.BigDecimal

/**
 * The locally kept bills sent in one upload after login.
 */
class JDAllLocalBillCommitBean(
    var userAccountBooks: MutableList<UserAccount>? = null
) {

    class UserAccount(
        var billAmount: BigDecimal? = null,
        var billDate: String? = null,
        var billName: String? = null,
        var billType: Int = 2,
        var remarks: String? = null
    )
}
