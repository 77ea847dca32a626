package com.cytaria.accounting.immediately.bean

/**
 * One reminder time, "HH:mm".
 */
class JDClockBean(
    var time: String? = null
)
