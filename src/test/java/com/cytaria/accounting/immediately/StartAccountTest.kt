/*
 * Drives the accounting app's screens under Robolectric and checks two things after each step:
 * what the UI shows and what MSApiServer holds. The flows covered are the splash agreement and
 * permissions, the tourist start, the privacy lock, SMS and bind-phone login, user info, account
 * deletion, feedback, about and the small entry activities. Each test taps views, types into
 * EditTexts and follows the activities each screen starts. Where the answer depends on the server,
 * it waits with waitUntil. The private helpers do what Android would do between screens:
 * answerPermissions replies to the permission request, returnResult hands a finished child's
 * result to its parent, and clickLink fires a ClickableSpan by its visible label. Server state
 * such as SMS codes, users and feedback is read directly from MSApiServer's synchronized
 * accessors.
 */
package com.cytaria.accounting.immediately

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.session.UserSession
import app.session.isLoggedIn
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.server.MSApiServer
import com.cytaria.accounting.immediately.ui.MainActivityZs
import com.cytaria.accounting.immediately.ui.ManageSpaceMSActivity
import com.cytaria.accounting.immediately.ui.home.BrowserActivity
import com.cytaria.accounting.immediately.ui.home.EmptyActivity
import com.cytaria.accounting.immediately.ui.home.setting.NumberPassMSActivity
import com.cytaria.accounting.immediately.ui.home.user.UserInfoMSActivity
import com.cytaria.accounting.immediately.ui.jpush.JDActivity
import com.cytaria.accounting.immediately.ui.login.LoginBindPhoneMSActivity
import com.cytaria.accounting.immediately.ui.login.LoginPhoneMSActivity
import com.cytaria.accounting.immediately.ui.mine.AboutUsMSActivity
import com.cytaria.accounting.immediately.ui.mine.UsageDialogActivity
import com.cytaria.accounting.immediately.ui.splash.MSAgreementDialog
import com.cytaria.accounting.immediately.ui.splash.SplashActivityZs
import com.cytaria.accounting.immediately.ui.wb.WebMSActivity
import com.cytaria.accounting.immediately.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-10: launch, home shell, privacy lock, login, bind phone, user info, delete, feedback, about, entries. */
class StartAccountTest : AppTest() {

    /**
     * Builds the splash from the package's launcher intent, so it gets the same intent as a
     * launcher tap. setup() takes it through create, start and resume before it is returned.
     */
    private fun launcherSplash(): SplashActivityZs = Robolectric.buildActivity(
        SplashActivityZs::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    /** Answers the splash's pending permission request as the user would, through Android's result. */
    private fun answerPermissions(splash: Activity, grant: Boolean) {
        // The permission request shows up among the splash's started intents. Every other started
        // intent is skipped until one carries ACTION_REQUEST_PERMISSIONS. If none is queued, the
        // null from nextStartedActivity cannot be assigned to the non-null Intent, and the helper
        // throws.
        var request: Intent
        do request = shadowOf(splash).nextStartedActivity while (request.action != PackageManager.ACTION_REQUEST_PERMISSIONS)
        // The names come from the request itself, so the answer always covers exactly the
        // permissions the splash asked for. The !! throws if the request carries none.
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Only a grant changes the app's permission state, so later permission checks by the app
        // see it. A denial leaves every permission as it was.
        if (grant) shadowOf(app).grantPermissions(*names)
        // Builds one result per requested name. For example, two names answered with grant give
        // [GRANTED, GRANTED].
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result })
        // Delivers the answer as the result of that same request intent, the way Android answers a
        // permission dialog.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer)
        settle()
    }

    /**
     * The cast fails unless the TextView holds a Spanned. Only the first occurrence of the label
     * is used, and single() throws unless exactly one ClickableSpan overlaps that range.
     */
    private fun clickLink(view: TextView, label: String) {
        val text = view.text as Spanned
        val at = text.indexOf(label)
        text.getSpans(at, at + label.length, ClickableSpan::class.java).single().onClick(view)
    }

    /**
     * setText runs any TextWatcher on the field, but no key events are sent.
     */
    private fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /** Hands [child]'s result back to [parent], as Android does when the child has finished. */
    private fun returnResult(parent: Activity, child: Activity) {
        // Robolectric matches the request by the child's launch intent, so this only works when
        // the parent started that child for a result. The result code and intent are whatever the
        // child passed to setResult.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        settle()
    }

    /**
     * The !! throws when no dialog has been shown.
     */
    private fun confirmDialog() = tap(latestDialog()!!.findViewById(R.id.tv_dialog_confirm))

    /**
     * Returns the activity that tapping ll_info on the home screen started. For a tourist this is
     * the login screen, not user info.
     */
    private fun openUserInfo(home: Activity): Activity {
        tap(home.findViewById(R.id.ll_info))
        return next(home)
    }

    @Test
    fun firstStartAgreesAsksPermissionsThenHome() {
        // On a first launch the agreement dialog must be the first thing shown.
        val splash = launcherSplash()
        settle()
        val agreement = latestDialog()!!
        assertTrue(agreement is MSAgreementDialog && agreement.isShowing)
        tap(agreement.findViewById(R.id.tv_agree))
        // Within 600 ms of agreeing, the phone-state explanation is showing and READ_PHONE_STATE
        // is the only permission requested.
        pass(600)
        val explain = latestDialog()!!
        assertTrue(explain.isShowing)
        assertTrue(explain.findViewById<TextView>(R.id.tv_dialog_message).text.startsWith("电话状态权限"))
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(splash).lastRequestedPermission.requestedPermissions.single())
        answerPermissions(splash, true)
        // Answering the phone-state request closes its explanation before the storage explanation
        // follows.
        assertFalse(explain.isShowing)
        pass(600)
        assertTrue(latestDialog()!!.findViewById<TextView>(R.id.tv_dialog_message).text.startsWith("存储权限"))
        // Refusing storage access still leads home, 4 s later.
        answerPermissions(splash, false)
        // Time after the storage denial: 3,500 ms with nothing started, then 4,100 ms in total
        // when home is started and the splash finishes.
        pass(3_500)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        pass(600)
        assertTrue(next(splash) is MainActivityZs)
        assertTrue(splash.isFinishing)

        // A second launch must show no new dialog and request no permission, yet still reach home
        // within 4.5 s.
        val shown = ShadowDialog.getShownDialogs().size
        val again = launcherSplash()
        pass(4_500)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertNull(shadowOf(again).lastRequestedPermission)
        assertTrue(next(again) is MainActivityZs)
    }

    @Test
    fun agreementLinksOpenTheConfiguredPagesAndCancelClosesTheApp() {
        val splash = launcherSplash()
        val dialog = latestDialog()!!
        val agreement = dialog.findViewById<TextView>(R.id.tv_agreement)
        // Maps each link label to the protocol type that ends its page URL: "1" for the privacy
        // policy, "2" for the user agreement.
        val pages = mapOf("《隐私政策》" to "1", "《用户服务协议》" to "2")
        for ((label, type) in pages) {
            // Until the protocol config has arrived, a click may start a page with another URL. So
            // the link is clicked until the started intent carries the URL getConfig.json builds
            // from the server's host, prefix and type. Each try uses up one started intent.
            waitUntil("the agreement config") {
                clickLink(agreement, label)
                val url = shadowOf(splash).nextStartedActivity.getStringExtra("url")
                url == "https://app-api.accounting.example/ntyyap/agmbrv/protocol/page/$type.html"
            }
            // Clicks once more so the page can be followed into WebMSActivity, whose WebView must
            // have loaded that protocol page.
            clickLink(agreement, label)
            val web = next(splash) as WebMSActivity
            val url = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertTrue(url.endsWith("/protocol/page/$type.html"))
        }
        // Cancelling the agreement finishes the splash. Even after 4.5 s, longer than the delay
        // that otherwise opens home, nothing is started.
        tap(dialog.findViewById(R.id.tv_cancel))
        assertTrue(splash.isFinishing)
        pass(4_500)
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }

    @Test
    fun newInstallGetsTouristAndBackTwiceExits() {
        val home = launchApp()
        // A fresh install runs as a tourist. loginStatus is 0, the token is saved under "token" in
        // SPUtils, and the server resolves that token back to the same user id.
        val user = UserSession.getInstance().userBean!!
        assertEquals(0, user.loginStatus)
        assertEquals(user.token, SPUtils.getInstance().getString("token", ""))
        assertEquals(user.id, MSApiServer.userByToken(user.token!!)!!.id)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_no_login_hint).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_month_no_bill).visibility)
        // Without a phone login, the user-info entry leads to the phone login screen.
        tap(home.findViewById(R.id.ll_info))
        assertTrue(next(home) is LoginPhoneMSActivity)
        val toasts = ShadowToast.shownToastCount()
        // Back-to-exit timing. The first press only shows a toast. A press 2.1 s later is again
        // only a toast, so the window is shorter than 2.1 s. A third press straight after it
        // finishes home. The toast count rises by exactly 2.
        home.onBackPressed()
        assertEquals("请再按一次退出程序", lastToast())
        settle(2_100)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        assertEquals(toasts + 2, ShadowToast.shownToastCount())
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun privacyPasswordLocksTheLaunch() {
        // With no privacy password on the server, launching must not start the lock screen within
        // 1 s.
        loginAs("13800000003")
        val open = launchApp()
        settle(1_000)
        assertNull(shadowOf(open).peekNextStartedActivity())

        // The password is set only on the server's user record, so the app can only learn of it
        // from the server.
        MSApiServer.userByPhone("13800000003")!!.privacyPassword = "2468"
        val home = launchApp()
        waitUntil("the lock screen") { shadowOf(home).peekNextStartedActivity() != null }
        val lock = next(home) as NumberPassMSActivity
        val digit = { d: Char -> tap(lock.findViewById(numId(d))) }
        "1357".forEach(digit)
        assertEquals("密码错误，请重新输入", lastToast())
        assertFalse(lock.isFinishing)
        "2468".forEach(digit)
        assertTrue(lock.isFinishing)
    }

    /**
     * Maps a digit character to its keypad view by d - '0'. For example, '7' gives index 7,
     * R.id.tv_num7. A non-digit character gives an index outside 0..9 and throws.
     */
    private fun numId(d: Char) = intArrayOf(
        R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
        R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9
    )[d - '0']

    @Test
    fun phoneLoginUploadsTheBillsKeptOnThePhone() {
        val home = launchApp()
        // As a tourist, adds a food bill by tapping 1 then 2. Home shows the amount as "12" before
        // any server sums it.
        tap(home.findViewById(R.id.iv_append_bill))
        val add = next(home)
        tap(add.findViewById(R.id.rb_food))
        tap(add.findViewById(R.id.tv_1))
        tap(add.findViewById(R.id.tv_2))
        tap(add.findViewById(R.id.tv_finish))
        returnResult(home, add)
        assertEquals("12", text(home, R.id.tv_expend))

        tap(home.findViewById(R.id.ll_no_login_hint))
        val login = next(home) as LoginPhoneMSActivity
        val phone = "13800000002"
        // A 7-digit number is refused on the phone, before any SMS is requested.
        type(login, R.id.et_phone, "1380000")
        tap(login.findViewById(R.id.tv_get_sms))
        assertEquals("请输入正确的手机号码", lastToast())
        type(login, R.id.et_phone, phone)
        tap(login.findViewById(R.id.tv_get_sms))
        // Once the server has made the code, the resend button counts down from 59 s.
        waitUntil("the SMS code") { MSApiServer.smsCode(phone) != null }
        assertEquals("重新获取（59s）", text(login, R.id.tv_get_sms))
        val code = MSApiServer.smsCode(phone)!!
        tap(login.findViewById(R.id.iv_select_agree))
        // Picks a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000". The server answers 验证码错误, and the user stays logged out.
        type(login, R.id.et_sms, if (code == "0000") "1111" else "0000")
        tap(login.findViewById(R.id.tv_btn))
        waitUntil("the server's refusal") { lastToast() == "验证码错误" }
        assertFalse(isLoggedIn())
        // The real code logs in. The server also removes the code from its map once used.
        type(login, R.id.et_sms, code)
        tap(login.findViewById(R.id.tv_btn))
        waitUntil("the login") { login.isFinishing }
        assertEquals(phone, text(home, R.id.tv_name))
        // bills is the server's live list, so the wait ends when the one bill kept on the phone
        // has arrived and the success toast is shown.
        val bills = MSApiServer.userByPhone(phone)!!.bills
        waitUntil("the upload") { bills.size == 1 && lastToast() == "本地数据上传成功" }
        assertEquals("餐饮", bills[0].billName)
        // After login, home shows the server's month total, which the server formats with two
        // decimals: 12 becomes "12.00".
        waitUntil("the server's month") { text(home, R.id.tv_expend) == "12.00" }
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_no_login_hint).visibility)
    }

    /** A home screen Android rebuilds (a rotation) keeps one home list, so a login uploads the phone's bills once. */
    @Test
    fun aRebuiltHomeUploadsThePhonesBillsOnce() {
        val controller = Robolectric.buildActivity(MainActivityZs::class.java).setup()
        // A fresh home screen on its own controller, so it can be recreated. It waits until a
        // tourist session exists.
        waitUntil("the tourist") { UserSession.getInstance().userBean != null }
        tap(controller.get().findViewById(R.id.iv_append_bill))
        val add = next(controller.get())
        tap(add.findViewById(R.id.rb_food))
        tap(add.findViewById(R.id.tv_1))
        tap(add.findViewById(R.id.tv_finish))
        returnResult(controller.get(), add)
        // recreate() replaces the activity instance. The bill added before it is the only one kept
        // on the phone.
        controller.recreate()
        settle(1_000)
        val phone = "13800000012"
        loginAs(phone)
        // Posts JDFromLoginMsg(1) on the default EventBus, so every subscriber of the login
        // message reacts to it.
        EventBus.getDefault().post(JDFromLoginMsg(1))
        waitUntil("the upload") { lastToast() == "本地数据上传成功" }
        // Waits a further 1.5 s so that a second upload would have time to land, then expects
        // exactly one bill on the server.
        settle(1_500)
        assertEquals(1, MSApiServer.userByPhone(phone)!!.bills.size)
    }

    @Test
    fun bindPhoneAfterWechatSignInLogsTheBoundAccountIn() {
        val phone = "13800000004"
        // The bind screen needs a non-empty wxLoginUuid. Without one, the server refuses
        // wxAuthBindMobile with 微信授权已失效.
        val bind = start(LoginBindPhoneMSActivity::class.java, Intent().putExtra("wxLoginUuid", "wx-7f3a"))
        type(bind, R.id.et_phone, "1380000")
        // For a 7-digit number the get-SMS button stays disabled. With a full number, tapping it
        // finishes the bind screen and opens the SMS screen.
        assertFalse(bind.findViewById<View>(R.id.tv_btn_get_sms).isEnabled)
        type(bind, R.id.et_phone, phone)
        tap(bind.findViewById(R.id.tv_btn_get_sms))
        assertTrue(bind.isFinishing)
        val sms = next(bind)
        waitUntil("the SMS code") { MSApiServer.smsCode(phone) != null }
        val code = MSApiServer.smsCode(phone)!!
        // Same trick as the phone login: a code sure to be wrong, refused by the server before the
        // real one is typed.
        type(sms, R.id.et_code, if (code == "0000") "1111" else "0000")
        tap(sms.findViewById(R.id.tv_btn))
        waitUntil("the server's refusal") { lastToast() == "验证码错误" }
        type(sms, R.id.et_code, code)
        tap(sms.findViewById(R.id.tv_btn))
        waitUntil("the bound login") { sms.isFinishing }
        val user = UserSession.getInstance().userBean!!
        // The session now holds the bound phone. The token saved in SPUtils is the one the server
        // issued for that phone's account.
        assertEquals(phone, user.phoneNumber)
        assertTrue(isLoggedIn())
        assertEquals(MSApiServer.userByPhone(phone)!!.token, SPUtils.getInstance().getString("token", ""))
    }

    @Test
    fun userInfoShowsRenamesAndLogsOut() {
        val user = loginAs("13800000005")
        val home = launchApp()
        val info = openUserInfo(home)
        assertEquals("13800000005", text(info, R.id.tv_name))
        assertEquals(user.id.toString(), text(info, R.id.tv_id))

        // Renames twice: first to "小账本", then to blank spaces. The blank name must change nothing,
        // so both the screen and the server's nickname keep "小账本".
        for (name in listOf("小账本", "  ")) {
            tap(info.findViewById(R.id.tv_name))
            latestDialog()!!.findViewById<EditText>(R.id.et_dialog_input).setText(name)
            confirmDialog()
            settle()
        }
        waitUntil("the new name") { text(info, R.id.tv_name) == "小账本" }
        assertEquals("小账本", MSApiServer.userByPhone("13800000005")!!.nickname)
        // Hands user info's result to home, which must then show the new name, as must the
        // session's user.
        returnResult(home, info)
        waitUntil("the home screen's name") { text(home, R.id.tv_name) == "小账本" && UserSession.getInstance().userBean?.nickname == "小账本" }

        tap(info.findViewById(R.id.tv_exit_login))
        confirmDialog()
        waitUntil("the logout") { info.isFinishing }
        assertEquals("未登录", text(home, R.id.tv_name))
        assertFalse(isLoggedIn())
        // Logging out makes the server drop the old token, so it no longer finds any user. Home
        // falls back to 未登录.
        assertNull(MSApiServer.userByToken(user.token!!))
    }

    @Test
    fun deleteAccountInTwoSteps() {
        loginAs("13800000006")
        val home = launchApp()
        val info = openUserInfo(home)
        tap(info.findViewById(R.id.tv_logout_account))
        val step1 = next(info)
        // Going on without ticking the agreement gives a toast and starts nothing.
        tap(step1.findViewById(R.id.tv_next))
        assertEquals("请先阅读并同意注销协议", lastToast())
        assertNull(shadowOf(step1).peekNextStartedActivity())
        tap(step1.findViewById(R.id.ll_select_agree))
        tap(step1.findViewById(R.id.tv_next))
        val step2 = next(step1)
        tap(step2.findViewById(R.id.tv_sure))
        confirmDialog()
        // Confirming step two makes the server delete the account, so the phone number no longer
        // finds a user, and the app is logged out.
        waitUntil("the deletion") { step2.isFinishing }
        assertNull(MSApiServer.userByPhone("13800000006"))
        assertEquals("未登录", text(home, R.id.tv_name))
        assertFalse(isLoggedIn())
        // Hands each finished screen's result back up the chain, and each parent finishes in turn:
        // step one, then user info.
        returnResult(step1, step2)
        assertTrue(step1.isFinishing)
        returnResult(info, step1)
        assertTrue(info.isFinishing)
    }

    @Test
    fun feedbackReachesTheServerAndContactIsCopied() {
        val home = launchApp()
        tap(home.findViewById(R.id.iv_setting))
        val settings = next(home)
        tap(settings.findViewById(R.id.cl_opinion))
        val feedback = next(settings)

        // The contact dialog's copy button puts "1234567890" on the system clipboard.
        tap(feedback.findViewById(R.id.tv_lxkf))
        tap(latestDialog()!!.findViewById(R.id.tv_copy))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("1234567890", clip.getItemAt(0).text.toString())
        latestDialog()!!.dismiss()

        // Each refusal is typed over the same fields: a 4-digit phone, then blank content. After
        // the loop the phone field holds "13800000007" and the content is blank.
        val refusals = listOf(
            Triple("1234", "多记一笔", "请输入正确的手机号码"),
            Triple("13800000007", "   ", "反馈内容或者联系人不能为空")
        )
        for ((phone, idea, toast) in refusals) {
            type(feedback, R.id.et_phone, phone)
            type(feedback, R.id.et_idea, idea)
            tap(feedback.findViewById(R.id.tv_commit))
            assertEquals(toast, lastToast())
        }
        // Neither refusal reached the server.
        assertTrue(MSApiServer.feedbacks.isEmpty())
        // Picks the rb_ts type and pads the text with spaces. The server receives it trimmed.
        tap(feedback.findViewById(R.id.rb_ts))
        type(feedback, R.id.et_idea, " 希望能按周统计 ")
        tap(feedback.findViewById(R.id.tv_commit))
        waitUntil("the answer") { feedback.isFinishing }
        assertEquals("感谢您的反馈，我们会尽快处理！", lastToast())
        val sent = MSApiServer.feedbacks.single()
        assertEquals("希望能按周统计", sent["content"])
        assertEquals("13800000007", sent["contactInformation"])
        // Gson reads JSON numbers into a Map as Double, so the type arrives as 2.0.
        assertEquals(2.0, sent["feedbackType"])
    }

    @Test
    fun aboutUsShowsTheVersionName() {
        val about = start(AboutUsMSActivity::class.java)
        // The version view shows "V" followed by the installed package's versionName.
        assertEquals("V" + app.packageManager.getPackageInfo(app.packageName, 0).versionName, text(about, R.id.tv_version))
    }

    @Test
    fun otherEntryPointsDoTheirOneThing() {
        val usage = start(UsageDialogActivity::class.java)
        // The usage screen's animation drawable must already be running after start.
        assertTrue((usage.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)

        val space = start(ManageSpaceMSActivity::class.java)
        assertNotNull(shadowOf(space).contentView)

        // With no launcher browser installed, the browser entry finishes at once and starts
        // nothing.
        val browser = start(BrowserActivity::class.java)
        assertTrue(browser.isFinishing)
        assertNull(shadowOf(browser).peekNextStartedActivity())
        // Registers a launcher activity for that package. The browser entry must then start
        // exactly that component and finish.
        val installed = ComponentName("com.heytap.browser", "com.heytap.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(installed)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            installed, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        val handOn = start(BrowserActivity::class.java)
        assertEquals(installed, shadowOf(handOn).nextStartedActivity.component)
        assertTrue(handOn.isFinishing)

        val empty = start(EmptyActivity::class.java)
        // EmptyActivity opens the system Settings screen and finishes.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(empty).nextStartedActivity.action)
        assertTrue(empty.isFinishing)

        // JDActivity only has to start without throwing.
        start(JDActivity::class.java)
    }

    @Test
    fun smsCountdownBlocksResendAndLoginNeedsTheAgreement() {
        val phone = "13800000008"
        val login = start(LoginPhoneMSActivity::class.java, Intent().putExtra("fromTag", 1))
        type(login, R.id.et_phone, phone)
        tap(login.findViewById(R.id.tv_get_sms))
        waitUntil("the SMS code") { MSApiServer.smsCode(phone) != null }
        // 10 s after the code is sent, the countdown reads 49 s (59 − 10). A tap during the
        // countdown is tried, and 50 s later (60 in all) the button reads plain 重新获取.
        pass(10_000)
        assertEquals("重新获取（49s）", text(login, R.id.tv_get_sms))
        tap(login.findViewById(R.id.tv_get_sms))
        pass(50_000)
        assertEquals("重新获取", text(login, R.id.tv_get_sms))

        // A correct code without the agreement tick is refused on the phone. The server makes no
        // account for the number, and the screen stays open.
        type(login, R.id.et_sms, MSApiServer.smsCode(phone)!!)
        tap(login.findViewById(R.id.tv_btn))
        assertEquals("登录需要同意用户协议", lastToast())
        settle()
        assertNull(MSApiServer.userByPhone(phone))
        assertFalse(login.isFinishing)
    }

    @Test
    fun renameWithAnExpiredSessionLogsOut() {
        loginAs("13800000009")
        val info = start(UserInfoMSActivity::class.java)
        // Clearing the server forgets the logged-in user, so the rename request finds no caller.
        // The server answers code 501, which the app turns into the 登录失效 toast, a logout and
        // closing the screen.
        MSApiServer.reset()
        tap(info.findViewById(R.id.tv_name))
        latestDialog()!!.findViewById<EditText>(R.id.et_dialog_input).setText("新名字")
        confirmDialog()
        waitUntil("the logout") { info.isFinishing }
        assertEquals("登录失效，请重新登录", lastToast())
        assertFalse(isLoggedIn())
    }
}
