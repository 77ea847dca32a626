package com.cytaria.accounting.immediately.util

import android.os.SystemClock
import android.view.View

object JDRxUtils {

    private const val INTERVAL_MS = 500L

    /**
     * Sets view's click listener so that a tap within INTERVAL_MS of the last accepted one is
     * ignored.
     */
    fun doubleClick(view: View, event: OnEvent) {
        var lastClick = -INTERVAL_MS
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick >= INTERVAL_MS) {
                lastClick = now
                event.onEventClick()
            }
        }
    }

    fun interface OnEvent {
        fun onEventClick()
    }
}
