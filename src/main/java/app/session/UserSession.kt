package app.session

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.accounting.immediately.app.MSApplication
import com.cytaria.accounting.immediately.bean.JDUserBean
import com.google.gson.Gson

/**
 * Holds the current user. The bean is kept as JSON in SharedPreferences, so the user of the last
 * run is there again after a restart; setting null clears it.
 */
class UserSession private constructor() {

    private val gson = Gson()

    var userBean: JDUserBean?
        get() = prefs().getString(KEY_USER, null)?.let { gson.fromJson(it, JDUserBean::class.java) }
        set(value) {
            val editor = prefs().edit()
            if (value == null) {
                editor.remove(KEY_USER)
            } else {
                editor.putString(KEY_USER, gson.toJson(value))
            }
            editor.apply()
        }

    private fun prefs(): SharedPreferences =
        MSApplication.CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "user_session"
        private const val KEY_USER = "userBean"
        private val holder = UserSession()

        fun getInstance(): UserSession = holder
    }
}
