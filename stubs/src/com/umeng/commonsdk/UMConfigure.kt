// Stand-in for Umeng's UMConfigure (com.umeng.commonsdk): analytics is a service we do not rebuild,
// so the set-up calls are only written to the log.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun preInit(context: Context?, appKey: String?, channel: String?) {
        Log.d("UMConfigure", "preInit channel $channel")
    }

    @JvmStatic
    fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        Log.d("UMConfigure", "init channel $channel, device type $deviceType")
    }

    @JvmStatic
    fun setProcessEvent(enabled: Boolean) {
        Log.d("UMConfigure", "process events $enabled")
    }
}
