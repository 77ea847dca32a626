/*
 * Single nullable accessToken field, null unless given at construction.
 */
package com.cytaria.accounting.immediately.bean

class JDMobileOneClickAuthRequest(
    var accessToken: String? = null
)
