/*
 * Holds the mobile number that SecurityPhoneDialog sends after its 11-digit check.
 */
package com.cytaria.accounting.immediately.bean

class JDSettingSecureBean(
    var secureMobile: String? = null
)
