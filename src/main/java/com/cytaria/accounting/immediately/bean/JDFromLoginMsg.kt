package com.cytaria.accounting.immediately.bean

/**
 * EventBus message about the login state or the reminders; tag tells which.
 */
class JDFromLoginMsg(val tag: Int)
