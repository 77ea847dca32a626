/*
 * Keeps one app-wide cookie jar with an in-memory cache, backed by shared preferences through the
 * application context, so cookies survive restarts.
 */
package app.session

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.cytaria.accounting.immediately.app.MSApplication

object CookieHolder {
    val persistor = SharedPrefsCookiePersistor(MSApplication.CONTEXT)
    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
