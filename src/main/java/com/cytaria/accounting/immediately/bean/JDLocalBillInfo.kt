package com.cytaria.accounting.immediately.bean

/**
 * One month kept on the phone under "billInfoList"; date is "yyyy-MM".
 */
class JDLocalBillInfo(
    var date: String = "",
    var homeBillBean: HomeBillBean? = null
)
