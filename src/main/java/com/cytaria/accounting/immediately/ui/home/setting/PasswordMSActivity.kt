package com.cytaria.accounting.immediately.ui.home.setting

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDQuerySecurityBean
import com.cytaria.accounting.immediately.dialog.SecurityPhoneDialog
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * needClick and needClickHand must stay true while the user drives the switches; code that flips a
 * switch itself clears the matching flag first, so the resulting change event only sets the flag
 * back to true.
 */
class PasswordMSActivity : BaseMSActivity() {


    private var mFingerprintManager: FingerprintManager? = null

    var phoneDialog: SecurityPhoneDialog? = null


    /**
     * True only when the last query returned a non-empty secure mobile. It decides whether the
     * privacy switch opens NumberPassMSActivity or asks for a secure phone first.
     */
    var isSet = false

    var needClick: Boolean = true
    var needClickHand: Boolean = true

    var privacyPassword = ""
    var phone = ""

    override fun setLayoutId(): Int {
        return R.layout.js_activity_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration here pairs with the unregister in onDestroy; onEvent receives nothing
        // before initView runs.
        EventBus.getDefault().register(this)

        JDStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).onClick {
            finish()
        }

        val fingerprintManager = getSystemService(FingerprintManager::class.java)

        findViewById<Switch>(R.id.sw_privacy).onCheckedChange { _, isChecked ->
            if (needClick) {
                if (isSet) {
                    val intent = Intent(this@PasswordMSActivity, NumberPassMSActivity::class.java)
                    // The extra carries the state before the tap. For example, turning the switch
                    // off sends true.
                    intent.putExtra("isChecked", !isChecked)
                    startActivity(intent)
                    needClick = false
                } else {
                    // A dialog that is already showing is kept, so repeated taps do not stack
                    // dialogs.
                    if (phoneDialog == null || !phoneDialog!!.isShowing) {
                        phoneDialog = this@PasswordMSActivity.let {
                            SecurityPhoneDialog(
                                it, "请先设置安全手机，以便忘记隐私密码时可进行重置", ""
                            )
                        }
                    }
                    phoneDialog?.show()

                    // Clearing the flag before forcing the switch off makes the listener swallow
                    // the change this causes, instead of treating it as another tap.
                    needClick = false
                    findViewById<Switch>(R.id.sw_privacy).isChecked = false
                }
            } else {

                needClick = true
            }
        }

        //是否支持指纹识别
        //判断是否开启了指纹识别
        findViewById<Switch>(R.id.sw_hand).onCheckedChange { _, isChecked ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (needClickHand) {
                    // Each failed check forces the switch back off, clears needClickHand so that
                    // revert is ignored, and returns before anything is persisted.
                    if (fingerprintManager == null) {
                        showToast("该设备暂不支持指纹功能")
                        findViewById<Switch>(R.id.sw_hand).isChecked = false
                        needClickHand = false
                        return@onCheckedChange
                    }

                    if (!fingerprintManager.isHardwareDetected) {
                        showToast("该设备暂不支持指纹功能")
                        findViewById<Switch>(R.id.sw_hand).isChecked = false
                        needClickHand = false
                        return@onCheckedChange
                    }

                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        findViewById<Switch>(R.id.sw_hand).isChecked = false
                        needClickHand = false
                        showToast("请先给此设备添加指纹")
                        return@onCheckedChange
                    }
                    // Fingerprint can only be enabled while the privacy switch is on.
                    if (!findViewById<Switch>(R.id.sw_privacy).isChecked) {
                        needClickHand = false
                        findViewById<Switch>(R.id.sw_hand).isChecked = false
                        showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                        return@onCheckedChange
                    }

                    // Reached only when every check passed; the stored "isHand" value is what
                    // refreshUser and onEvent later restore the switch from.
                    JDSharedPreUtils.getInstance().setParam("isHand", isChecked)


                } else {

                    needClickHand = true
                }
            }

        }

        findViewById<ConstraintLayout>(R.id.cl_phone).onClick {

            if (isSet) {
                // A new dialog is built on each tap so it shows the phone value from the latest
                // query. Both branches do the same thing.
                phoneDialog = this@PasswordMSActivity.let {
                    SecurityPhoneDialog(it, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                }
                if (phoneDialog != null && !phoneDialog!!.isShowing) {
                    phoneDialog?.show()
                }

            } else {

                phoneDialog = this@PasswordMSActivity.let {
                    SecurityPhoneDialog(it, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                }
                if (phoneDialog != null && !phoneDialog!!.isShowing) {
                    phoneDialog?.show()
                }
            }
        }
    }

    /**
     * Kept so onDestroy can cancel a query that is still running.
     */
    var launch: Job? = null
    private fun refreshUser() {
        // Every path below dismisses this progress dialog: after the response, in the catch, or
        // straight away when offline.
        showProgressDialog(R.string.jd_loading)
        if (isInternetAvailable()) {
            // The coroutine runs on Main, so views can be updated directly after the suspending
            // service call returns.
            launch = CoroutineScope(Dispatchers.Main).launch { //启动协程
                try {

                    val result = MSRetrofitClientMS(NEW_URL).service.getQuerySecurity()
                    dismissProgressDialog()
                    if (result.code == 200) {

                        if (result.data != null) {
                            if (TextUtils.isEmpty(result.data!!.secureMobile)) {
                                isSet = false
                                findViewById<TextView>(R.id.tv_phone).text = "未设置"
                            } else {
                                isSet = true
                                findViewById<TextView>(R.id.tv_phone).text =
                                    result.data!!.secureMobile
                            }

                            // The flag is true only when the switch already matches the target
                            // state. In that case the assignment below fires no change event.
                            // Example: the switch is off and the password is non-empty, so
                            // needClick becomes false. The assignment then turns the switch on,
                            // and the listener swallows that change and resets needClick to true.
                            needClick =
                                findViewById<Switch>(R.id.sw_privacy).isChecked == (TextUtils.isEmpty(
                                    result.data!!.privacyPassword
                                ) == false)
                            findViewById<Switch>(R.id.sw_privacy).isChecked =
                                TextUtils.isEmpty(result.data!!.privacyPassword) == false

                            privacyPassword = result.data!!.privacyPassword



                            // The password is mirrored under "pass" so other screens can read it
                            // from preferences.
                            JDSharedPreUtils.getInstance().setParam("pass", privacyPassword)
                            phone = result.data!!.secureMobile

                        } else {
                            isSet = false
                            findViewById<TextView>(R.id.tv_phone).text = "未设置"
                        }

                    } else {
                        // On a non-200 code, the session is ended when isLoginExpired accepts the
                        // code and message; otherwise the message is shown as a toast.
                        if (isLoginExpired(result.code, result.message)) {
                            logout(this@PasswordMSActivity)
                        } else {
                            showToast(result.message)
                        }
                    }

                } catch (e: Exception) {
                    // A query cancelled with the screen touches no view.
                    if (e is CancellationException) throw e
                    // Any other failure is shown as the exception text, and the views keep their
                    // previous values.
                    dismissProgressDialog()
                    showToast(e.toString())
                }

                // This runs after both success and failure, resyncing the fingerprint switch with
                // the stored "isHand" flag using the same equal-state guard as needClick.
                needClickHand =
                    findViewById<Switch>(R.id.sw_hand).isChecked == JDSharedPreUtils.getInstance()
                        .getParam("isHand", false) as Boolean
                findViewById<Switch>(R.id.sw_hand).isChecked =
                    JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean

            }

        } else {
            // Offline, no request is made and the fingerprint switch is not resynced.
            dismissProgressDialog()
            showToast("网络连接失败")
        }
    }

    override fun initData() {
        refreshUser()
        // Assigned after refreshUser has already been started.
        mFingerprintManager = getSystemService(FingerprintManager::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the query coroutine, so a late response cannot touch the views of a
        // destroyed activity.
        launch?.cancel()

        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: JDFromLoginMsg) {
        // Events with any other tag are ignored.
        when (event.tag) {
            1 -> refreshUser()
            2 -> {
                // This branch clears the stored password and the fingerprint setting both on
                // screen and in preferences, without touching the privacy switch.
                privacyPassword = ""
                needClick = true
                // The flag is cleared only if the switch is on, because only then will forcing it
                // off fire a change event to swallow.
                needClickHand = !findViewById<Switch>(R.id.sw_hand).isChecked

                findViewById<Switch>(R.id.sw_hand).isChecked = false


                JDSharedPreUtils.getInstance().setParam("pass", privacyPassword)
                JDSharedPreUtils.getInstance().setParam("isHand", false)
            }
            3 -> {
                // This uses the same resync as the end of refreshUser, without a network call.
                needClickHand =
                    findViewById<Switch>(R.id.sw_hand).isChecked == JDSharedPreUtils.getInstance()
                        .getParam("isHand", false) as Boolean
                findViewById<Switch>(R.id.sw_hand).isChecked =
                    JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            }
        }


    }
}
