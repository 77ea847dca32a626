/*
 * Runs the settings screen: a push switch saved in shared preferences, the installed version name,
 * an online update check, and rows that open the password, help, feedback, user agreement and
 * privacy pages or close the screen. Each row is wired through JDRxUtils.doubleClick, whose
 * OnEvent callback does the row's work and, for most rows, first logs an event with MobclickAgent.
 * The update check runs as a coroutine kept in updateCheckJob, which onDestroy cancels, so a
 * result that arrives after the screen has closed is dropped.
 */
package com.cytaria.accounting.immediately.ui.home.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import app.session.isLoggedIn
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSApiResult
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDUpdateBean
import com.cytaria.accounting.immediately.bean.JDUpdateInfoBean
import com.cytaria.accounting.immediately.bean.JDUpdateRequest
import com.cytaria.accounting.immediately.dialog.UpdateDialog
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.ui.mine.FeedbackMSActivity
import com.cytaria.accounting.immediately.ui.wb.WebMSHelper
import com.cytaria.accounting.immediately.util.JDAppSizeUtils
import com.cytaria.accounting.immediately.util.JDAppUtils
import com.cytaria.accounting.immediately.util.JDChannelUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class SettingAllMSActivity : BaseMSActivity() {
    /**
     * Holds the dialog from the latest check that found a newer version; each such check replaces
     * it with a new UpdateDialog.
     */
    private var versionDialog: UpdateDialog? = null
    private var updateCheckJob: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_setting_all
    }

    override fun initView(savedInstanceState: Bundle?) {
        val stateBarView = findViewById<ConstraintLayout>(R.id.rl_top)
        JDStatusBarUtil.setPaddingSmart(this, stateBarView)
    }

    override fun initData() {
        val cbSwitch: CheckBox = findViewById(R.id.iv_switch)
        // The stored value must be a Boolean, or the cast throws ClassCastException; false is used
        // when nothing is stored yet.
        val isPush = JDSharedPreUtils.getInstance().getParam("isPush", false) as Boolean
        // The saved state is set before the listener below is attached, so restoring the switch
        // does not write the same value back.
        cbSwitch.isChecked = isPush

        // Each toggle writes the new state at once, so nothing needs saving when the screen
        // closes.
        findViewById<CheckBox>(R.id.iv_switch).onCheckedChange { buttonView, isChecked ->
            JDSharedPreUtils.getInstance().setParam("isPush", isChecked)
        }

        val packageManager: PackageManager = packageManager
        // Reads this app's own package with no extra flags; only versionName is used.
        val packInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)

        val tvCode: TextView = findViewById(R.id.tv_code)
        tvCode.text = packInfo.versionName

        val tvVersion: ConstraintLayout = findViewById(R.id.cl_version)
        JDRxUtils.doubleClick(tvVersion,object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllMSActivity, "jcgx")
                // 构造请求
                val request = JDUpdateRequest().apply {
                    // The three fields tell the server which app, install channel and config entry
                    // to return; the channel is read from JDChannelUtil for this activity.
                    appSource = "msjz"
                    channelName = JDChannelUtil.getChannel(this@SettingAllMSActivity)
                    configKey = "version_message_info"
                }
                // When offline, no request or coroutine is created and only the toast at the end
                // of this branch is shown.
                if (isInternetAvailable()) {
                    // Runs on the main dispatcher so the toasts and the dialog below are shown on
                    // the UI thread; the job is kept in updateCheckJob.
                    updateCheckJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val response: MSApiResult<JDUpdateBean> =
                                MSRetrofitClientMS(NEW_URL).service.getUpdate(request)
                            val bean = response.data
                            // All three checks must pass to reach the version logic; for example,
                            // code 200 with an empty configValue falls through and is reported as
                            // already up to date.
                            if (response.code == 200 && bean != null && !bean.configValue.isNullOrEmpty()) {
                                // 解析 configValue 字符串为 JDUpdateInfoBean
                                val updateInfo = Gson().fromJson(
                                    bean.configValue,
                                    JDUpdateInfoBean::class.java
                                )
                                // Only status 1 leads to a version comparison; any other status
                                // reports the app as current without reading updateInfo.
                                if (bean.status == 1) {
                                    updateInfo?.let {
                                        // If the parsed info or its versionId is null, the check
                                        // ends silently with no toast and no dialog.
                                        if (it.versionId != null) {
                                            // 判断是否需要更新
                                            if (JDAppSizeUtils.isUpdata(
                                                    JDAppUtils.getAppVersionName(),
                                                    it.versionId!!
                                                )
                                            ) {
                                                // versionBody, downloadUrl and mustUpdate are
                                                // force-unwrapped; if any is null, a
                                                // NullPointerException reaches the catch and its
                                                // text is shown as a toast.
                                                versionDialog = UpdateDialog(
                                                    this@SettingAllMSActivity, it.versionId!!,
                                                    it.versionBody!!, it.downloadUrl!!, it.mustUpdate!!
                                                )
                                                versionDialog!!.show()
                                            } else {
                                                showToast("您已是最新版本")
                                            }
                                        }
                                    }
                                } else {
                                    showToast("您已是最新版本")
                                }
                                // Leaves the coroutine so that a handled 200 response never
                                // reaches the logout and message handling below.
                                return@launch
                            }
                            // A failed response either logs the user out when the login has
                            // expired, or shows the server's message; a 200 without version
                            // information is shown as "already latest".
                            if (isLoginExpired(response.code,response.message)){
                                logout(this@SettingAllMSActivity)
                            }else{
                                showToast(if (response.code == 200) "您已是最新版本" else response.message)
                            }
                        } catch (e: Exception) {
                            // Network and JSON parsing errors are shown as errors. A check
                            // cancelled with the screen shows nothing.
                            if (e is CancellationException) throw e
                            // The toast shows the exception's class name together with its
                            // message.
                            showToast(e.toString())
                        }
                    }
                } else {
                    showToast("网络连接失败")
                }
            }
        })

        val tvPass: ConstraintLayout = findViewById(R.id.cl_pass)
        JDRxUtils.doubleClick(tvPass,object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // The password page opens only for a logged-in user; otherwise the user is asked
                // to log in and no event is logged.
                if (isLoggedIn()) {
                    startActivity(
                        Intent(
                            this@SettingAllMSActivity,
                            PasswordMSActivity::class.java
                        )
                    )
                    // Unlike the other rows, this event is logged after the page has been started.
                    MobclickAgent.onEvent(this@SettingAllMSActivity, "password")
                } else {
                    showToast("请先登录")
                }
            }
        })

        val tvHelp: ConstraintLayout = findViewById(R.id.cl_help)
        JDRxUtils.doubleClick(tvHelp,object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllMSActivity, "help")
                // Unlike the two agreement rows, which pass a key and 0, this row passes a full
                // page address and 3 as the last argument.
                WebMSHelper.showWeb(
                    this@SettingAllMSActivity,
                    "https://h5.app.example/agreement/msjz/help.html",
                    "帮助",
                    3
                )
            }
        })

        val tvOpinion: ConstraintLayout = findViewById(R.id.cl_opinion)
        JDRxUtils.doubleClick(tvOpinion,object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllMSActivity, "feedback")
                startActivity(
                    Intent(
                        this@SettingAllMSActivity,
                        FeedbackMSActivity::class.java
                    )
                )
            }
        })

        val tvXY: ConstraintLayout = findViewById(R.id.rl_xy)
        JDRxUtils.doubleClick(tvXY,object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllMSActivity, "user_agreement")
                WebMSHelper.showWeb(
                    this@SettingAllMSActivity,
                    "user_agreement",
                    "用户协议",
                    0
                )
            }
        })

        // 隐私协议
        val clPrivacy: ConstraintLayout = findViewById(R.id.cl_privacy)
        JDRxUtils.doubleClick(clPrivacy,object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllMSActivity, "privacy")
                WebMSHelper.showWeb(this@SettingAllMSActivity, "privacy_agreement", "隐私协议", 0)
            }
        })

        JDRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back),
            object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    // Closing the screen leads to onDestroy, which stops any update check still
                    // running.
                    finish()
                }
            })
    }

    /**
     * Cancelling makes a suspended getUpdate throw CancellationException; the catch rethrows it,
     * so no toast and no dialog appear.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The update check must not show its dialog on a closed screen.
        updateCheckJob?.cancel()
    }

}
