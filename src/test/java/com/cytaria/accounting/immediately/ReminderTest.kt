/*
 * Covers reminder times, the service that notifies at them, and the notification guide.
 * ClockMSActivity adds times through a TimeDialog, lists them under a guide header, and deletes
 * them by swipe. It keeps the list in JDSharedPreUtils under "timeList", which stored() reads
 * back. JDTimeService reads that list and posts a notification under REMIND_ID, and
 * HowSetMSActivity follows whether notifications are enabled. list() forces a measure and layout
 * so rows exist before they are read or touched.
 */
package com.cytaria.accounting.immediately

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.common.base.ui.dialog.TimeDialog
import com.cytaria.accounting.immediately.bean.JDClockBean
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.service.JDTimeService
import com.cytaria.accounting.immediately.ui.home.ClockMSActivity
import com.cytaria.accounting.immediately.ui.home.HowSetMSActivity
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Job 24: reminder times, their notifications and the notification guide. */
class ReminderTest : AppTest() {

    private fun addTime(clock: ClockMSActivity, hour: Int, minute: Int) {
        tap(clock.findViewById(R.id.tv_add))
        // The dialog that add opens must be the latest one and a TimeDialog, or the cast throws.
        val dialog = latestDialog() as TimeDialog
        dialog.findViewById<TimePicker>(R.id.tp_dialog_time).apply { this.hour = hour; this.minute = minute }
        tap(dialog.findViewById(R.id.tv_dialog_confirm))
    }

    private fun list(clock: ClockMSActivity): RecyclerView =
        clock.findViewById<RecyclerView>(R.id.rv_month_bill).apply {
            // Measuring and laying out at 480x800 px gives the list children with real bounds,
            // which rows() and swipeDelete depend on.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }

    /** The times the list shows, in order (the guide header has no time). */
    private fun rows(clock: ClockMSActivity): List<String> {
        val list = list(clock)
        // Only laid-out children are read. The header has no tv_clock_time, so mapNotNull drops
        // it.
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.tv_clock_time)?.text?.toString()
        }
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Each event is built with its own time as the down time and recycled once dispatched.
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Swipes the row of the [index]th time to the left and taps the delete item it uncovers. */
    private fun swipeDelete(clock: ClockMSActivity, index: Int) {
        val list = list(clock)
        // Adapter position 0 is the guide header, so the time at index i sits at i + 1.
        val row = list.findViewHolderForAdapterPosition(index + 1)!!.itemView
        val y = (row.top + row.bottom) / 2f
        // The row's vertical centre is dragged 300 px left, from x 400 to x 100. A tap 10 px
        // inside the row's right edge then hits the delete item the swipe uncovered.
        touch(list, MotionEvent.ACTION_DOWN, 400f, y)
        touch(list, MotionEvent.ACTION_MOVE, 300f, y)
        touch(list, MotionEvent.ACTION_MOVE, 100f, y)
        touch(list, MotionEvent.ACTION_UP, 100f, y)
        touch(list, MotionEvent.ACTION_DOWN, row.right - 10f, y)
        touch(list, MotionEvent.ACTION_UP, row.right - 10f, y)
        settle()
    }

    private fun stored() = JDSharedPreUtils.getInstance().getDataTimeList("timeList").map { it.time }

    @Test
    fun reminders() {
        val home = launchApp()
        tap(home.findViewById(R.id.tv_message))
        var clock = next(home) as ClockMSActivity
        // iv_center shows while the list holds no times.
        assertEquals(View.VISIBLE, clock.findViewById<View>(R.id.iv_center).visibility)

        addTime(clock, 8, 30)
        // The first added time starts JDTimeService.
        assertEquals(JDTimeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(View.GONE, clock.findViewById<View>(R.id.iv_center).visibility)
        addTime(clock, 8, 30)
        // Adding a time already in the list is refused with this toast.
        assertEquals("已添加该时间的提醒", lastToast())
        addTime(clock, 21, 5)
        // Times are listed in the order added and shown zero-padded as HH:mm.
        assertEquals(listOf("08:30", "21:05"), rows(clock))

        // A new activity shows the same two times, read from the stored list.
        clock = start(ClockMSActivity::class.java)
        assertEquals(listOf("08:30", "21:05"), rows(clock))
        swipeDelete(clock, 0)
        assertEquals(listOf("21:05"), rows(clock))
        assertEquals(listOf("21:05"), stored())
        swipeDelete(clock, 0)
        assertEquals(emptyList<String>(), stored())
        // Once both times are deleted, the stored list is empty and tv_text shows.
        assertEquals(View.VISIBLE, clock.findViewById<View>(R.id.tv_text).visibility)

        addTime(clock, 7, 0)
        // Clicking the header at position 0 opens the guide.
        list(clock).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(HowSetMSActivity::class.java.name,
            shadowOf(clock).nextStartedActivity.component!!.className)
    }

    @Test
    fun theServiceNotifiesAtEachStoredTime() {
        val format = SimpleDateFormat("HH:mm", Locale.US)
        val minute = 60_000L
        val now = System.currentTimeMillis()
        // Reminders are set for 2 and 4 minutes from now, formatted HH:mm, so seconds are dropped.
        val times = listOf(2, 4).map { JDClockBean(format.format(Date(now + it * minute))) }
        // The first time is due at the start of its minute, 1 to 2 minutes from now.
        val dueIn = (now + 2 * minute) / minute * minute - now
        JDSharedPreUtils.getInstance().setDataTimeList("timeList", ArrayList(times))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val reminder = { shadowOf(manager).getNotification(JDTimeService.REMIND_ID) }

        val service = Robolectric.buildService(JDTimeService::class.java).create().startCommand(0, 1)
        // Time runs to 5 s before the first reminder is due, and nothing is posted yet.
        pass(dueIn - 5_000)
        assertNull(reminder())
        pass(minute)
        assertEquals("Notifa", reminder()!!.channelId)
        manager.cancel(JDTimeService.REMIND_ID)
        // The first check came 55 s after the first time. Two more minutes reach 175 s after it,
        // past the second time, which is due 120 s later.
        pass(2 * minute)
        assertEquals("Notifa", reminder()!!.channelId)

        // Told that the list changed (now empty), the service keeps quiet for the next day.
        manager.cancel(JDTimeService.REMIND_ID)
        JDSharedPreUtils.getInstance().setDataTimeList("timeList", ArrayList())
        // The service learns of the change through EventBus. The code 30 is posted as this test
        // uses it.
        EventBus.getDefault().post(JDFromLoginMsg(30))
        pass(24 * 60 * minute)
        assertNull(reminder())
        service.destroy()
    }

    @Test
    fun theGuideFollowsTheNotificationState() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification is already posted: an ongoing one on the
        // "Notifa" channel.
        val front = shadowOf(manager).allNotifications.single()
        assertEquals("Notifa", front.channelId)
        assertTrue(front.flags and Notification.FLAG_ONGOING_EVENT != 0)

        val enabled = start(HowSetMSActivity::class.java)
        assertEquals("已开启", text(enabled, R.id.tv_go))

        shadowOf(manager).setNotificationsEnabled(false)
        // A controller is kept so the same guide can later be paused and resumed.
        val controller = Robolectric.buildActivity(HowSetMSActivity::class.java).setup()
        val guide = controller.get()
        assertEquals("去开启", text(guide, R.id.tv_go))
        tap(guide.findViewById(R.id.tv_go))
        val settings = shadowOf(guide).nextStartedActivity
        // The 去开启 button opens the system's app notification settings for this package.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        shadowOf(manager).setNotificationsEnabled(true)
        // Pausing and resuming makes the guide read the notification state again, so the label
        // follows the change.
        controller.pause().resume()
        assertEquals("已开启", text(guide, R.id.tv_go))
    }
}
