/*
 * Reads connectivity through the application context, so it can be called without an activity.
 */
package com.cytaria.accounting.immediately.util

import android.content.Context
import android.net.ConnectivityManager
import com.cytaria.accounting.immediately.app.MSApplication

/**
 * True when the device has a connected network.
 */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    val manager = MSApplication.CONTEXT
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network counts as offline.
    return manager.activeNetworkInfo?.isConnected == true
}
