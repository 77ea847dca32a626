// Stand-in for MMKV (com.tencent.mmkv; its native library does not load on the JVM): the default
// key-value store over SharedPreferences, with the encode/decode calls the app makes.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    /** A null value removes the key. Written at once, as MMKV does. */
    fun encode(key: String, value: String?): Boolean {
        val editor = prefs.edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        return editor.commit()
    }

    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()


    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun decodeLong(key: String): Long = prefs.getLong(key, 0L)

    fun decodeBool(key: String): Boolean = prefs.getBoolean(key, false)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    companion object {
        private lateinit var defaultStore: MMKV

        /** Opens the default store of this application; must run before defaultMMKV(). */
        @JvmStatic
        fun initialize(context: Context) {
            defaultStore = MMKV(context.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = defaultStore
    }
}
