package com.cytaria.accounting.immediately.bean

/**
 * One agreement link: protocolType 1 privacy, 2 user, 7 SDK list, 8 detailed list.
 */
class JDAgreementEntry(
    var protocolType: Int? = null,
    var protocolUrl: String? = null
)
