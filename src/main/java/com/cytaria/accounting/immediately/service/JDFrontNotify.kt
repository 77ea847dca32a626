/*
 * Posts notifications through NotificationManager. notify ensures the channel exists, builds a
 * PendingIntent that opens SplashActivityZs, and shows the notification under the given id.
 * showNotification uses FRONT_ID while JDTimeService passes REMIND_ID, so the ongoing notification
 * and a reminder never replace each other.
 */
package com.cytaria.accounting.immediately.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.splash.SplashActivityZs

/**
 * The app's notifications, all on the channel "Notifa" (the one HowSetMSActivity checks). A tap
 * opens the app.
 */
object JDFrontNotify {

    const val CHANNEL_ID = "Notifa"
    /**
     * Used as both the notification id and the PendingIntent request code of the ongoing
     * notification. A later notify with the same id replaces it.
     */
    const val FRONT_ID = 1

    /** The ongoing notification shown while the app runs. */
    fun showNotification(context: Context) {
        notify(context, FRONT_ID, context.getString(R.string.app_name), "点击打开，记一笔", true)
    }

    fun notify(context: Context, id: Int, title: String, text: String, ongoing: Boolean) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on. Creating a channel that already exists keeps the
        // one channel, so repeating this on every notify is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "记账提醒", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The MAIN action and LAUNCHER category make the tap start the splash screen the same way
        // the launcher icon does.
        val intent = Intent(context, SplashActivityZs::class.java)
            .setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        // The id doubles as the request code, so each notification id gets its own PendingIntent.
        // FLAG_IMMUTABLE is required from Android 12 on.
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing)
            .build()
        manager.notify(id, notification)
    }
}
