package com.cytaria.accounting.immediately.util

object JDObjectUtils {

    /**
     * False for null and for an empty text, collection, map or array.
     */
    fun isNotEmpty(value: Any?): Boolean = when (value) {
        null -> false
        is CharSequence -> value.isNotEmpty()
        is Collection<*> -> value.isNotEmpty()
        is Map<*, *> -> value.isNotEmpty()
        is Array<*> -> value.isNotEmpty()
        else -> true
    }
}
