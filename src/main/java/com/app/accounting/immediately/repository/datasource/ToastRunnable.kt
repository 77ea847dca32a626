package com.app.accounting.immediately.repository.datasource

import android.widget.Toast

import com.cytaria.accounting.immediately.app.MSApplication

/**
 * Shows the given text as a long toast; meant to be posted to the UI thread.
 */
class ToastRunnable(private val str: String):Runnable{
        /**
         * Uses the application context, so showing the toast needs no particular screen.
         */
        override fun run() {
            Toast.makeText(MSApplication.CONTEXT, str, Toast.LENGTH_LONG).show()
        }

}
