/*
 * Three nullable strings (phoneNumber, code, wxLoginUuid), each null unless passed in.
 */
package com.cytaria.accounting.immediately.bean

class JDWxAuthBindMobileRequest(
    var phoneNumber: String? = null,
    var code: String? = null,
    var wxLoginUuid: String? = null
)
