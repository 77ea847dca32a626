package com.cytaria.accounting.immediately.util

object JDAppSizeUtils {

    /**
     * True when server is a newer dotted version than current, comparing part by part as numbers
     * ("1.10.0" is newer than "1.9.3"; a missing part counts as 0).
     */
    fun isUpdata(current: String, server: String): Boolean {
        val currentParts = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val serverParts = server.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(currentParts.size, serverParts.size)) {
            val c = currentParts.getOrElse(i) { 0 }
            val s = serverParts.getOrElse(i) { 0 }
            if (s != c) {
                return s > c
            }
        }
        return false
    }
}
