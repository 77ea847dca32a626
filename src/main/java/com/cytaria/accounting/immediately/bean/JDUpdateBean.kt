package com.cytaria.accounting.immediately.bean

/**
 * A config entry; configValue is JSON text, status 1 means published.
 */
class JDUpdateBean(
    var configValue: String? = null,
    var status: Int = 0
)
