/*
 * Opens the system Settings screen as soon as it is created, then finishes itself so no screen of
 * its own stays behind.
 */
package com.cytaria.accounting.immediately.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class EmptyActivity :AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
        startActivity(intent)
        finish()
    }
}
