package com.cytaria.accounting.immediately.util

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.accounting.immediately.app.MSApplication

/**
 * Key-value store over one SharedPreferences file per name, reached without a Context through
 * MSApplication.CONTEXT.
 */
class SPUtils private constructor(private val name: String) {

    // Looked up on each use, so it always belongs to the current application.
    private val sp: SharedPreferences
        get() = MSApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun put(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val DEFAULT_NAME = "sp_utils"
        private val instances = HashMap<String, SPUtils>()

        @JvmStatic
        fun getInstance(): SPUtils = getInstance(DEFAULT_NAME)

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SPUtils = instances.getOrPut(name) { SPUtils(name) }
    }
}
