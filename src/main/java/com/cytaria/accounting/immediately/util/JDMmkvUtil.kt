/*
 * Each call opens the default MMKV instance again, so values written here can be read anywhere in
 * the process.
 */
package com.cytaria.accounting.immediately.util

import com.tencent.mmkv.MMKV

/**
 * Reads and writes single values in the default MMKV store.
 */
object JDMmkvUtil {

    fun set(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun set(key: String, value: Long) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun set(key: String, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    /**
     * MMKV returns 0 for a missing key, and false for a missing boolean.
     */
    fun getLong(key: String): Long = MMKV.defaultMMKV().decodeLong(key)

    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key)
}
