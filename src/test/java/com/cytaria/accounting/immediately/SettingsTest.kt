/*
 * Tests the settings menu and the privacy-password screens. The menu checks cover the version
 * check against MSApiServer's published version, the web pages and feedback links, and the login
 * guard. The password checks drive PasswordMSActivity and NumberPassMSActivity through the privacy
 * password, fingerprint and safe-phone flows. They assert both the server's user fields and the
 * JDSharedPreUtils params. passwordScreen opens the screen from settings and waits for its launch
 * job. Tests call refreshed again after each change that makes the screen reload, before reading
 * its switches.
 */
package com.cytaria.accounting.immediately

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.dialog.SecurityPhoneDialog
import com.cytaria.accounting.immediately.dialog.UpdateDialog
import com.cytaria.accounting.immediately.server.MSApiServer
import com.cytaria.accounting.immediately.ui.home.setting.NumberPassMSActivity
import com.cytaria.accounting.immediately.ui.home.setting.PasswordMSActivity
import com.cytaria.accounting.immediately.ui.home.setting.SettingAllMSActivity
import com.cytaria.accounting.immediately.ui.mine.FeedbackMSActivity
import com.cytaria.accounting.immediately.ui.wb.WebMSActivity
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

/** Jobs 22 and 23: the settings menu and the privacy password. */
class SettingsTest : AppTest() {

    /**
     * Each call takes the next started intent off the queue. The !! throws when nothing was
     * started.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity!!

    private fun checkVersion(settings: Activity): UpdateDialog {
        tap(settings.findViewById(R.id.cl_version))
        // The check is asynchronous, so this waits until the latest dialog is an UpdateDialog.
        waitUntil("the update dialog") { latestDialog() is UpdateDialog }
        return latestDialog() as UpdateDialog
    }

    @Test
    fun settingsMenu() {
        val home = launchApp()
        tap(home.findViewById(R.id.iv_setting))
        val settings = next(home) as SettingAllMSActivity
        assertEquals("1.0.0", text(settings, R.id.tv_code))

        tap(settings.findViewById<CheckBox>(R.id.iv_switch))
        val again = start(SettingAllMSActivity::class.java)
        // A new settings activity shows the switch checked, so the tap was saved, not only shown.
        assertTrue(again.findViewById<CheckBox>(R.id.iv_switch).isChecked)

        tap(settings.findViewById(R.id.cl_version))
        waitUntil("the up-to-date toast") { lastToast() == "您已是最新版本" }
        // Inside failingRequests, the same version check ends in a connection failure instead of
        // the up-to-date toast.
        failingRequests {
            tap(settings.findViewById(R.id.cl_version))
            waitUntil("the failed check") { connectFailed() }
        }
        MSApiServer.publishVersion("1.0.1", "修复问题")
        val dialog = checkVersion(settings)
        val message = text(dialog.findViewById(R.id.tv_dialog_message))
        // The message is passed as the assert's text, so a failure shows it.
        assertTrue(message, message.contains("1.0.1") && message.contains("修复问题"))
        tap(dialog.findViewById(R.id.tv_dialog_confirm))
        val download = settings.started()
        assertEquals(Intent.ACTION_VIEW, download.action)
        // Confirming starts a view intent whose address ends with the new version's apk name, and
        // dismisses the dialog.
        assertTrue(download.dataString!!.endsWith("app-1.0.1.apk"))
        assertFalse(dialog.isShowing)

        // Each of the three rows opens WebMSActivity with its title and an address starting with
        // http.
        for ((id, title) in listOf(R.id.cl_help to "帮助", R.id.rl_xy to "用户协议", R.id.cl_privacy to "隐私协议")) {
            tap(settings.findViewById(id))
            val web = settings.started()
            assertEquals(WebMSActivity::class.java.name, web.component!!.className)
            assertEquals(title, web.getStringExtra("title"))
            assertTrue(web.getStringExtra("url")!!.startsWith("http"))
        }
        tap(settings.findViewById(R.id.cl_opinion))
        assertEquals(FeedbackMSActivity::class.java.name, settings.started().component!!.className)

        tap(settings.findViewById(R.id.cl_pass))
        // Without a login, the password row shows this toast and starts no activity.
        assertEquals("请先登录", lastToast())
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun aForcedUpdateCannotBeSetAside() {
        MSApiServer.publishVersion("1.1", "必须更新", mustUpdate = true)
        val settings = start(SettingAllMSActivity::class.java)
        val dialog = checkVersion(settings)
        // A forced update hides cancel and cannot be cancelled. After confirm starts the download,
        // the dialog stays up.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_dialog_cancel).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
        tap(dialog.findViewById(R.id.tv_dialog_confirm))
        assertEquals(Intent.ACTION_VIEW, settings.started().action)
        assertTrue(dialog.isShowing)
    }

    /**
     * This overload takes a view, such as one inside a dialog, rather than an activity and an id.
     */
    private fun text(view: View) = (view as android.widget.TextView).text.toString()

    private fun passwordScreen(): PasswordMSActivity {
        val settings = start(SettingAllMSActivity::class.java)
        tap(settings.findViewById(R.id.cl_pass))
        return (next(settings) as PasswordMSActivity).also(::refreshed)
    }

    /**
     * The screen's launch job has completed once its security settings are loaded. A null job
     * counts as not done.
     */
    private fun refreshed(screen: PasswordMSActivity) =
        waitUntil("the security settings") { screen.launch?.isCompleted == true }

    private fun type(pad: Activity, digits: String) = digits.forEach {
        // Each digit is a tap on the key whose id is named "tv_num" plus that digit.
        tap(pad.findViewById(pad.resources.getIdentifier("tv_num$it", "id", pad.packageName)))
    }

    /** Confirms [number] in the safe-phone dialog on show. */
    private fun enterPhone(number: String): SecurityPhoneDialog {
        val dialog = latestDialog() as SecurityPhoneDialog
        dialog.findViewById<EditText>(R.id.et_dialog_input).setText(number)
        tap(dialog.findViewById(R.id.tv_dialog_confirm))
        return dialog
    }

    @Test
    fun privacyPassword() {
        val phone = "13800000023"
        loginAs(phone)
        val screen = passwordScreen()
        val privacy = screen.findViewById<Switch>(R.id.sw_privacy)
        assertEquals("未设置", text(screen, R.id.tv_phone))

        tap(privacy)
        // With no safe phone yet, the privacy switch stays off and the safe-phone dialog opens
        // instead.
        assertFalse(privacy.isChecked)
        enterPhone("13900000023")
        waitUntil("the safe phone") { text(screen, R.id.tv_phone) == "13900000023" }
        assertEquals("13900000023", MSApiServer.userByPhone(phone)!!.secureMobile)

        tap(privacy)
        val setPad = next(screen)
        type(setPad, "2580")
        // Four digits on the pad set the password and finish the pad. The screen then reloads,
        // which is why refreshed is awaited before checking the switch.
        waitUntil("the password to be set") { setPad.isFinishing }
        refreshed(screen)
        assertEquals("2580", MSApiServer.userByPhone(phone)!!.privacyPassword)
        assertTrue(privacy.isChecked)

        tap(privacy)
        val cancelPad = next(screen)
        type(cancelPad, "1111")
        // A wrong code shows a toast and leaves the pad open for another try.
        assertEquals("密码错误，请重新输入", lastToast())
        type(cancelPad, "2580")
        waitUntil("the password to be cancelled") { cancelPad.isFinishing }
        assertEquals("", MSApiServer.userByPhone(phone)!!.privacyPassword)
        assertFalse(privacy.isChecked)
        // The default "x" makes sure the empty string is really stored under "pass" and is not the
        // default.
        assertEquals("", JDSharedPreUtils.getInstance().getParam("pass", "x"))
    }

    @Test
    fun leavingThePadKeepsThePasswordAndForgettingResetsIt() {
        val phone = "13800000024"
        loginAs(phone)
        // The user starts with a safe phone and password already set, and fingerprint unlock on
        // locally.
        MSApiServer.userByPhone(phone)!!.apply { secureMobile = phone; privacyPassword = "1357" }
        JDSharedPreUtils.getInstance().setParam("isHand", true)
        val screen = passwordScreen()
        val privacy = screen.findViewById<Switch>(R.id.sw_privacy)
        assertTrue(privacy.isChecked)

        tap(privacy)
        val pad = next(screen)
        tap(pad.findViewById(R.id.tv_back))
        refreshed(screen)
        settle()
        // Leaving the pad by back keeps the password, so after the reload the switch is still on.
        assertTrue(privacy.isChecked)

        // The switch answers the next toggle too: the pad opens again, here to reset the password.
        tap(privacy)
        val forgot = next(screen) as NumberPassMSActivity
        tap(forgot.findViewById(R.id.tv_forget))
        waitUntil("the reset") { forgot.isFinishing }
        assertEquals("", MSApiServer.userByPhone(phone)!!.privacyPassword)
        assertFalse(privacy.isChecked)
        assertFalse(screen.findViewById<Switch>(R.id.sw_hand).isChecked)
        // Forgetting clears the server password and turns off both the privacy and fingerprint
        // switches. The default true shows isHand is stored as false.
        assertEquals(false, JDSharedPreUtils.getInstance().getParam("isHand", true))
    }

    @Test
    fun theLockPadHoldsAgainstBackAndOpensToTheFinger() {
        JDSharedPreUtils.getInstance().setParam("pass", "2468")
        fingerprint().apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        // These extras open the pad as a lock. Back is hidden and ignored, and only a successful
        // fingerprint finishes the pad here.
        val lock = start(NumberPassMSActivity::class.java,
            Intent().putExtra("isCode", true).putExtra("isHand", true).putExtra("formMain", 1))
        assertEquals(View.GONE, lock.findViewById<View>(R.id.tv_back).visibility)
        lock.onBackPressed()
        assertFalse(lock.isFinishing)
        fingerprint().authenticationSucceeds()
        settle()
        assertTrue(lock.isFinishing)
    }

    private fun fingerprint() =
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))

    @Test
    fun fingerprintNeedsHardwareAFingerAndThePassword() {
        val phone = "13800000025"
        loginAs(phone)
        val screen = passwordScreen()
        val hand = screen.findViewById<Switch>(R.id.sw_hand)
        val fingerprint = fingerprint()
        val toggle = { toast: String ->
            tap(hand)
            assertEquals(toast, lastToast())
            assertFalse(hand.isChecked)
        }
        // The checks come in this order: fingerprint hardware, then an enrolled finger, then a
        // privacy password. Each failure leaves the switch off with its own toast.
        toggle("该设备暂不支持指纹功能")
        fingerprint.setIsHardwareDetected(true)
        toggle("请先给此设备添加指纹")
        fingerprint.setDefaultFingerprints(1)
        toggle("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")

        MSApiServer.userByPhone(phone)!!.privacyPassword = "1357"
        // A password is set on the server, then this message is posted. Waiting on refreshed shows
        // the screen has reloaded before the switch is tried again.
        EventBus.getDefault().post(JDFromLoginMsg(1))
        refreshed(screen)
        tap(hand)
        assertTrue(hand.isChecked)
        assertEquals(true, JDSharedPreUtils.getInstance().getParam("isHand", false))
    }

    @Test
    fun theSafePhoneMustBeValidAndTheLoginCurrent() {
        loginAs("13800000026")
        val screen = passwordScreen()
        tap(screen.findViewById(R.id.cl_phone))
        // A 7-digit number is refused with a toast and the dialog stays open.
        val dialog = enterPhone("1390000")
        assertEquals("请输入正确的手机号", lastToast())
        assertTrue(dialog.isShowing)

        // After reset the server no longer accepts this session. Confirming a valid number then
        // logs out: the screen finishes and the dialog closes.
        MSApiServer.reset()
        dialog.findViewById<EditText>(R.id.et_dialog_input).setText("13900000026")
        tap(dialog.findViewById(R.id.tv_dialog_confirm))
        waitUntil("the logout") { screen.isFinishing }
        assertEquals("登录失效，请重新登录", lastToast())
        assertFalse(dialog.isShowing)
    }
}
