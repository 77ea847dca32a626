/*
 * Shows an account-deletion warning screen and, once the user confirms in a dialog, sends a
 * delete-account request with the stored token on a background coroutine. On a 200 response it
 * clears the stored phone, token, session user and shared preference data, posts
 * JDFromLoginMsg(-1), returns result code 1000 and closes. An expired login leads to logout, and
 * other failures show the server message or exception text. initView builds the warning text,
 * initData wires the buttons, and onDestroy cancels any request still running.
 */
package com.cytaria.accounting.immediately.ui.home.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.shared.core.common.dialog.LogoutConfirmDialog
import app.session.UserSession
import app.session.isLoginExpired
import app.session.logout
import app.session.refreshUserBean
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDSpanUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class LogoutAccount2MSActivity : BaseMSActivity() {

    //创建协程
    var launch: Job? = null

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener { finish() }
        // The confirm button only opens a dialog; the request starts from the dialog's sure
        // callback, so deletion takes two confirmations.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                val logoutConfirmDialog = LogoutConfirmDialog(this@LogoutAccount2MSActivity)
                logoutConfirmDialog.setSureListener(object : LogoutConfirmDialog.OnSureListener {
                    override fun sure() {
                        // Connectivity is checked before anything is launched; when offline, no
                        // request is made and an error toast is shown instead.
                        if (isInternetAvailable()) {
                            MobclickAgent.onEvent(this@LogoutAccount2MSActivity, "logoutAccount")
                            // With no saved token this reads the empty default, and that empty
                            // value is what gets sent.
                            val token = SPUtils.getInstance()
                                .getString("token", "")

                            // The scope is created here rather than taken from the activity, so
                            // the job outlives the screen unless onDestroy cancels it.
                            launch = CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    val response = MSRetrofitClientMS(NEW_URL).service.postLogoutAccount(token)
                                    dismissProgressDialog()
                                    // Only code 200 counts as success; every other code falls
                                    // through to the expiry check or the message toast.
                                    if (response.code == 200) {
                                        showToast("注销账户成功")
                                        JDMmkvUtil.set("phone", "")
                                        SPUtils.getInstance().put("token", "")
                                        UserSession.getInstance().userBean = null
                                        // Posted after the session user is nulled, so the session
                                        // is already empty when the event goes out.
                                        EventBus.getDefault().post(JDFromLoginMsg(-1))
                                        JDSharedPreUtils.getInstance().clearAllData()
                                        // Result code 1000 with the activity's own intent lets the
                                        // caller tell that the account was deleted.
                                        setResult(1000, intent)
                                        refreshUserBean()
                                        finish()
                                    } else if (isLoginExpired(response.code, response.message)) {
                                        logout(this@LogoutAccount2MSActivity)
                                    } else {
                                        showToast(response.message)
                                    }
                                } catch (e: Exception) {
                                    dismissProgressDialog()
                                    showToast(e.toString())
                                }
                            }
                        } else {
                            dismissProgressDialog()
                            showToast("网络连接失败")
                        }
                    }
                })
                logoutConfirmDialog.show()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        JDStatusBarUtil.darkMode(this, true)

        // The hint is built as a warning image followed by the irreversibility notice.
        JDSpanUtils.with(findViewById<TextView>(R.id.tv_hint))
            .appendImage(R.mipmap.ic_logout_2)
            .append("为防止误操作，请再次确认是否注销账号并确 认注销后的影响。在此善意提醒，注销账号为不可恢复的操作，建议在最终确定注销前自行备份本账号相 关的所有信息，并请再次确认与账号相关的所有服务均已进行妥善处理。注销账号后将无法再使用本账号，也将无法找回您记账账户中任何内容或信息(即使你使用相同的手机号码或微信再次注册并使用简单记账)包括但不限于:")
            .create()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_logout_account_2
    }

    override fun onDestroy() {
        super.onDestroy()

        // The safe call covers the case where no request was ever started.
        launch?.cancel()
    }
}
