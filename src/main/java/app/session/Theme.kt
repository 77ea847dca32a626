/*
 * Reads the saved theme style from default MMKV, falling back to AppTheme.
 */
package app.session

import com.google.gson.Gson
import com.cytaria.accounting.immediately.R

private val gson by lazy { Gson() }

fun getThemeResId(): Int {
    return com.tencent.mmkv.MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
}
