package com.cytaria.accounting.immediately.ui.wb

import android.content.Context
import android.content.Intent
import com.cytaria.accounting.immediately.util.JDMmkvUtil

/**
 * Opens the web screen. Types 0 and 1 pass a JDMmkvUtil key whose stored value is the URL (empty
 * until the agreement config has answered); type 3 passes the URL itself.
 */
object WebMSHelper {

    fun showWeb(context: Context, urlOrKey: String, title: String, type: Int) {
        val url = if (type == 3) urlOrKey else JDMmkvUtil.getString(urlOrKey) ?: ""
        val intent = Intent(context, WebMSActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        context.startActivity(intent)
    }
}
