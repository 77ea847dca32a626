/*
 * Shows short or long toasts on the application context from any thread; each goes through
 * ThreadUtils, so it always shows on the main thread.
 */
package com.cytaria.accounting.immediately.util

import android.widget.Toast
import com.cytaria.accounting.immediately.app.MSApplication

object JDToastUtils {

    fun showShort(text: String?) {
        show(text, Toast.LENGTH_SHORT)
    }

    fun showLong(text: String) {
        show(text, Toast.LENGTH_LONG)
    }

    private fun show(text: String?, duration: Int) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(MSApplication.CONTEXT, text, duration).show()
        }
    }
}
