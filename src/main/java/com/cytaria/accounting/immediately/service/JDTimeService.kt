package com.cytaria.accounting.immediately.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

/**
 * Bookkeeping reminders: shows a notification at each time of day (HH:mm) stored under
 * "timeList". The list is re-read on every start and on JDFromLoginMsg(30).
 */
class JDTimeService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    /** The reminder instant the pending runnable stands for. */
    private var nextTime = 0L
    private val remind = Runnable {
        // The list is read again, as clearAllData() empties it without telling this service.
        val due = Calendar.getInstance().apply { timeInMillis = nextTime }
        val dueHm = listOf(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE))
        if (JDSharedPreUtils.getInstance().getDataTimeList("timeList")
                .any { bean -> bean.time?.split(":")?.map { it.trim().toInt() } == dueHm }) {
            JDFrontNotify.notify(this, REMIND_ID, "记账提醒", "今天记账了吗？快来记一笔吧", false)
        }
        // From the instant just served, so the same time is not served twice.
        schedule(maxOf(nextTime, System.currentTimeMillis()))
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        schedule(System.currentTimeMillis())
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(remind)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: JDFromLoginMsg) {
        if (msg.tag == 30) {
            schedule(System.currentTimeMillis())
        }
    }

    fun isServiceRunning(context: Context, serviceName: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceName }
    }

    /**
     * Posts the reminder for the first stored time of day after `from` (a wall-clock instant), or
     * nothing when no time is stored.
     */
    private fun schedule(from: Long) {
        handler.removeCallbacks(remind)
        var next = Long.MAX_VALUE
        for (bean in JDSharedPreUtils.getInstance().getDataTimeList("timeList")) {
            val parts = bean.time?.split(":") ?: continue
            if (parts.size != 2) continue
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = from
            calendar.set(Calendar.HOUR_OF_DAY, parts[0].trim().toInt())
            calendar.set(Calendar.MINUTE, parts[1].trim().toInt())
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            if (calendar.timeInMillis <= from) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
            next = minOf(next, calendar.timeInMillis)
        }
        if (next != Long.MAX_VALUE) {
            nextTime = next
            handler.postDelayed(remind, next - from)
        }
    }

    companion object {
        const val REMIND_ID = 2
    }
}
