// Stand-in for JPush's DActivity (cn.jpush.android.service): push is a service we do not rebuild.
// The activity only logs the Intent it was opened with and closes, as it has no screen of its own.
package cn.jpush.android.service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

open class DActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("DActivity", "opened with $intent")
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("DActivity", "new intent $intent")
    }
}
