/*
 * Holds a single integer tag, set once at construction.
 */
package com.cytaria.accounting.immediately.bean

class FromLoginMsg(val tag: Int)
