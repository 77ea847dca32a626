package com.cytaria.accounting.immediately.util

import android.content.Context
import android.content.pm.PackageManager

object JDChannelUtil {

    private const val CHANNEL_KEY = "UMENG_CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    /**
     * The channel named by the manifest meta-data UMENG_CHANNEL, or DEFAULT_CHANNEL without one.
     */
    fun getChannel(context: Context): String {
        val appInfo = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData?.get(CHANNEL_KEY)?.toString() ?: DEFAULT_CHANNEL
    }
}
