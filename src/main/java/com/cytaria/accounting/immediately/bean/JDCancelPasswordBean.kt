/*
 * Single nullable privacyPassword field, null unless given at construction.
 */
package com.cytaria.accounting.immediately.bean

class JDCancelPasswordBean(
    var privacyPassword: String? = null
)
