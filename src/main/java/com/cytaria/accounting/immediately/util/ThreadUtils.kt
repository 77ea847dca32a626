package com.cytaria.accounting.immediately.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs r at once on the main thread, otherwise posts it to the main looper.
     */
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            mainHandler.post(r)
        }
    }
}
