// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (not served): stores each cookie in
// SharedPreferences as its Set-Cookie text plus its domain, under its name/domain/path key.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    internal fun loadAll(): List<Cookie> = prefs.all.values.mapNotNull { stored ->
        val text = stored as? String ?: return@mapNotNull null
        val url = "http://${text.substringAfter(DOMAIN_MARK)}/".toHttpUrlOrNull() ?: return@mapNotNull null
        Cookie.parse(url, text.substringBefore(DOMAIN_MARK))
    }

    internal fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) {
            // The domain is kept after a marker: a host-only cookie's text has no domain attribute.
            editor.putString(SetCookieCache.keyOf(cookie), cookie.toString() + DOMAIN_MARK + cookie.domain)
        }
        editor.apply()
    }

    internal fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(SetCookieCache.keyOf(it)) }
        editor.apply()
    }

    private companion object {
        const val DOMAIN_MARK = "\u0000domain="
    }
}
