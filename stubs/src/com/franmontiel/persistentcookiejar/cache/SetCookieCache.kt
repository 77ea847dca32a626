// Stand-in for PersistentCookieJar's SetCookieCache (not served): the in-memory cookie set. A cookie
// with the same name, domain and path as a held one replaces it.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val byKey = LinkedHashMap<String, Cookie>()

    internal fun addAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) {
            byKey[keyOf(cookie)] = cookie
        }
    }

    internal fun cookies(): List<Cookie> = byKey.values.toList()

    /** Drops the cookies expired at [now] and returns them. */
    internal fun removeExpired(now: Long): List<Cookie> {
        val expired = byKey.values.filter { it.expiresAt < now }
        expired.forEach { byKey.remove(keyOf(it)) }
        return expired
    }

    companion object {
        internal fun keyOf(cookie: Cookie): String =
            (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name
    }
}
