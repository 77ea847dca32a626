/*
 * Single nullable nickname field, null unless given at construction.
 */
package com.cytaria.accounting.immediately.bean

class JDChangeNameBean(
    var nickname: String? = null
)
