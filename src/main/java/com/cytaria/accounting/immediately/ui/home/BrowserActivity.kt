/*
 * Works as a pass-through: on creation it starts the given browser package if it is installed,
 * then always finishes, so it shows no screen of its own.
 */
package com.cytaria.accounting.immediately.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class BrowserActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packageIntent = packageManager.getLaunchIntentForPackage("com.heytap.browser")
        // No launch intent when the browser is not installed
        if (packageIntent != null) {
            startActivity(packageIntent)
        }
        finish()
    }
}
