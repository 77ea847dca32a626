/*
 * Null and zero-length text count as empty; spaces do not.
 */
package com.cytaria.accounting.immediately.util

object JDStringUtils {

    fun isEmpty(text: String?): Boolean = text == null || text.isEmpty()
}
