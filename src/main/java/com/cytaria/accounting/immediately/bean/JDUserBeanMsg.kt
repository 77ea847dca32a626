package com.cytaria.accounting.immediately.bean

/**
 * EventBus message posted after the held user changed.
 */
class JDUserBeanMsg(val tag: Int)
