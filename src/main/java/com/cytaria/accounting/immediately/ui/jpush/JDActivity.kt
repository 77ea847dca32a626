/*
 * Subclasses the JPush DActivity; both overrides only call super, so all behavior comes from
 * DActivity.
 */
package com.cytaria.accounting.immediately.ui.jpush

import android.content.Intent
import android.os.Bundle

import cn.jpush.android.service.DActivity

class JDActivity : DActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
