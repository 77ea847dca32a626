// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): analytics is a service we do
// not rebuild, so events and the page mode are only written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    enum class PageMode { AUTO }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        Log.d("MobclickAgent", "page collection mode $mode")
    }
}
