package com.cytaria.accounting.immediately.util

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.accounting.immediately.app.MSApplication
import com.cytaria.accounting.immediately.bean.JDClockBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Local store for lists and single settings. A list is kept as Gson JSON together with the class
 * name of its elements, so it reads back as real beans without a Class argument.
 */
class JDSharedPreUtils private constructor() {

    // Looked up on each use, so it always belongs to the current application.
    private val sp: SharedPreferences
        get() = MSApplication.CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Returns null when nothing is stored under key, an empty list for a stored empty list.
     */
    fun <T> getDataList(key: String): MutableList<T>? {
        val json = sp.getString(key, null) ?: return null
        val className = sp.getString(key + CLASS_SUFFIX, null) ?: return ArrayList()
        val type = TypeToken.getParameterized(ArrayList::class.java, Class.forName(className)).type
        return gson.fromJson<ArrayList<T>>(json, type)
    }

    fun setDataList(key: String, list: List<Any?>) {
        val elementClass = list.firstOrNull { it != null }?.javaClass?.name
        sp.edit()
            .putString(key, gson.toJson(list))
            .putString(key + CLASS_SUFFIX, elementClass)
            .apply()
    }

    fun getDataTimeList(key: String): List<JDClockBean> {
        val json = sp.getString(key, null) ?: return ArrayList()
        return gson.fromJson<ArrayList<JDClockBean>>(json, object : TypeToken<ArrayList<JDClockBean>>() {}.type)
            ?: ArrayList()
    }

    fun setDataTimeList(key: String, list: ArrayList<JDClockBean>) {
        sp.edit().putString(key, gson.toJson(list)).apply()
    }

    /**
     * Reads a value of the type of default (Boolean or String), or default when absent.
     */
    fun getParam(key: String, default: Any): Any = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        else -> sp.getString(key, default.toString()) ?: default
    }

    /**
     * Stores a Boolean as such and anything else as its text; null removes the key.
     */
    fun setParam(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun clearAllData() {
        sp.edit().clear().apply()
    }

    companion object {
        private const val FILE_NAME = "jd_shared_data"
        private const val CLASS_SUFFIX = "#class"

        private val sInstance by lazy { JDSharedPreUtils() }

        @JvmStatic
        fun getInstance(): JDSharedPreUtils = sInstance
    }
}
