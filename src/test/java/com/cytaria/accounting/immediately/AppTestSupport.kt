package com.cytaria.accounting.immediately

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.session.UserSession
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.bean.JDUserBean
import com.cytaria.accounting.immediately.server.MSApiServer
import com.cytaria.accounting.immediately.ui.MainActivityZs
import com.cytaria.accounting.immediately.ui.splash.SplashActivityZs
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.SPUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

/**
 * Base of the app's tests: the server stand-in runs in this JVM and the app reaches it through the
 * JVM's HTTPS proxy setting; the app is started as a phone would start it, and the main looper is
 * idled until the IO coroutines have answered.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        val port = MSApiServer.start()
        MSApiServer.reset()
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port.toString())
    }

    @After
    fun stopApp() {
        // Requests still running when a test ends (a logout's tourist fetch, a screen's answer) would
        // write their session into the next test: let them answer here.
        do {
            waitUntil("the app's requests to answer") { requestsRunning() == 0 }
            settle()
        } while (requestsRunning() > 0)
        stopKoin()
        // A phone starts each process with a fresh bus; screens of an earlier test stay registered.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** OkHttp names the thread of a call it runs "OkHttp <url>". */
    private fun requestsRunning() = Thread.getAllStackTraces().keys.count { it.name.startsWith("OkHttp http") }

    /** Idles the main looper until [done] holds, so that IO coroutines and their posts finish. */
    fun waitUntil(what: String = "the screen to update", timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what (last toast: ${lastToast()})")
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of app time pass (delayed posts run), then settles. */
    fun pass(ms: Long) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
        settle()
    }

    /** Gives background work a moment and runs what it posted. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A tap as a person makes it: later than the last one, so click guards let it through. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val i = intent ?: Intent(app, cls)
        return Robolectric.buildActivity(cls, i.setClass(app, cls)).setup().get()
    }

    /** Starts the activity [from] asked for last, as Android would. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs [block] while the app's requests fail to connect, as on a network that drops them. */
    fun failingRequests(block: () -> Unit) {
        val port = System.getProperty("https.proxyPort")
        System.setProperty("https.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            block()
        } finally {
            System.setProperty("https.proxyPort", port)
        }
    }

    /** The toast a request that could not connect shows. */
    fun connectFailed() = lastToast()?.contains("ConnectException") == true

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Logs [phone] in through the app's API and keeps the session as the login screen does. */
    fun loginAs(phone: String = "13800000001"): JDUserBean = runBlocking {
        val service = MSRetrofitClientMS(1).service
        service.getSMS(mapOf("phoneNumber" to phone))
        val code = MSApiServer.smsCode(phone)!!
        val user = service.login(mapOf("phoneNumber" to phone, "code" to code)).data!!
        UserSession.getInstance().userBean = user
        SPUtils.getInstance().put("token", user.token)
        JDMmkvUtil.set("phone", user.phoneNumber)
        user
    }

    /**
     * Starts the app from the launcher intent, agrees to the agreement when it shows, grants the
     * permissions the splash asks for, lets the 4 s pass and returns the home screen.
     */
    fun launchApp(): MainActivityZs {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java, launcher).setup().get()
        settle()
        latestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_agree)?.let { tap(it) }
        pass(4_500)
        val home = next(splash) as MainActivityZs
        waitUntil("the user") { UserSession.getInstance().userBean != null }
        settle()
        return home
    }
}
