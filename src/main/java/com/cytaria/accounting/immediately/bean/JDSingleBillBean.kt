package com.cytaria.accounting.immediately.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * One bill as sent to and read from the server; also passed between screens as an Intent extra.
 */
class JDSingleBillBean(
    var id: Long = 0,
    var billAmount: BigDecimal? = null,
    var billDate: String? = null,
    var billName: String? = null,
    var billType: Int = 2,
    var billTypeName: String? = null,
    var remarks: String? = null
) : Serializable
