/*
 * Single nullable privacyPassword field, null unless given at construction.
 */
package com.cytaria.accounting.immediately.bean

class JDSetPasswordBean(
    var privacyPassword: String? = null
)
