package com.cytaria.accounting.immediately.bean

/**
 * The security settings of the user; an unset value is "".
 */
class JDQuerySecurityBean(
    var secureMobile: String = "",
    var privacyPassword: String = ""
)
