/*
 * Shows the signed-in user's phone or nickname, avatar and id from the cached UserSession bean,
 * and lets the user rename, sign out or open the account-removal screen. initView fills the views
 * once, and initData wires the click handlers. Each handler opens a dialog, and on confirm it
 * sends a request from a coroutine on the main dispatcher. The two request jobs are kept in fields
 * so that onDestroy can cancel them. Result code 1000 links this screen to its caller and to
 * LogoutAccount1MSActivity: it is set after a successful rename, and receiving it back closes this
 * screen.
 */
package com.cytaria.accounting.immediately.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.session.UserSession
import app.session.isLoginExpired
import app.session.logout
import app.session.refreshUserBean
import app.session.showToast
import com.common.base.core.dialog.ChangeNameDialog
import com.common.base.core.dialog.ExitDialog
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDChangeNameBean
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDCornerTransform
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class UserInfoMSActivity : BaseMSActivity(){

    override fun setLayoutId() = R.layout.activity_userinfo_ms

    private var changeNameJob: kotlinx.coroutines.Job? = null
    private var exitLoginJob: kotlinx.coroutines.Job? = null

    /**
     * Converts dp to pixels by screen density and adds 0.5 so that a later truncation rounds to
     * the nearest pixel; for example, 90 at density 3.0 gives 270.5f.
     */
    fun dip2px(dpValue: Int): Float {
        val scale = resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))

        MobclickAgent.onEvent(this,"userInfo")

        // If no user bean is cached, every field keeps its layout default.
        UserSession.getInstance().userBean?.let {
            // The phone number is written first, so it stays on screen when the nickname is null.
            findViewById<TextView>(R.id.tv_name).setText(it.phoneNumber)
            it.nickname?.let {
                findViewById<TextView>(R.id.tv_name).setText(it)
            }

            // Only a non-empty avatar URL is loaded. It is clipped by a JDCornerTransform whose
            // radius is 90dp in pixels.
            if (it.headPicture != null && it.headPicture?.length!! > 0) {
                var cornerTransform = JDCornerTransform(this, dip2px(90))
                cornerTransform.setExceptCorner(false, false, false, false)
                Glide.with(this).load(it.headPicture).transform(cornerTransform).into(findViewById<ImageView>(R.id.iv_hea))
            }

            findViewById<TextView>(R.id.tv_id).setText(it.id.toString())
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any child screen that returns 1000 closes this one,
        // including the account-removal screen started with request code 1000.
        if (resultCode == 1000){
            finish()
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        JDRxUtils.doubleClick(findViewById(R.id.tv_name), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                var dialog = ChangeNameDialog(this@UserInfoMSActivity)
                dialog.setListener(object : ChangeNameDialog.OnSureListener {
                    override fun sure(name: String) {
                        MobclickAgent.onEvent(this@UserInfoMSActivity,"changeName")
                        var changeNameBean = JDChangeNameBean()
                        changeNameBean.nickname = name
                        // An empty name sends no request and shows no message.
                        if (name.isNotEmpty()){
                            if (isInternetAvailable()){
                                // The job is stored so that onDestroy can cancel it if the screen
                                // closes mid-request.
                                changeNameJob = CoroutineScope(Dispatchers.Main).launch {
                                    try {
                                        val response = MSRetrofitClientMS(NEW_URL).service.putChangeName(changeNameBean)
                                        dismissProgressDialog()
                                        // On code 200 the label is updated and the new name is
                                        // handed back to the caller. isLoginExpired routes expired
                                        // sessions to logout, and any other code shows the
                                        // server's message.
                                        if (response.code == 200) {
                                            showToast("修改成功")
                                            findViewById<TextView>(R.id.tv_name).setText(name)
                                            // intent here is this activity's own launching intent,
                                            // reused as the result data with the new name under
                                            // the "name" extra.
                                            intent.putExtra("name",name)
                                            setResult(1000,intent)

                                        } else if (isLoginExpired(response.code, response.message)) {
                                            logout(this@UserInfoMSActivity)
                                        } else {
                                            showToast(response.message)
                                        }
                                    } catch (ex: Exception) {
                                        // A request cancelled with the screen reports nothing.
                                        if (ex is CancellationException) throw ex
                                        dismissProgressDialog()
                                        // Other failures, such as network errors thrown by the
                                        // call, are shown as the exception text.
                                        showToast(ex.toString())
                                    }
                                }
                            }else{
                                dismissProgressDialog()
                                showToast("网络连接失败")
                            }
                        }

                    }

                })
                dialog.show()
            }
        })

        JDRxUtils.doubleClick(findViewById(R.id.tv_exit_login), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                var exitDialog = ExitDialog(this@UserInfoMSActivity, "退出后不会删除任何历史数据，下次登录依然可以使用本账号，但记账提醒需要登录后重新设定")
                exitDialog.setListener(object : ExitDialog.OnSureListener {
                    override fun sure() {
                        MobclickAgent.onEvent(this@UserInfoMSActivity,"exitLogin")
                        val map = mutableMapOf<String, String>()
                        // A missing token defaults to an empty string, so the request is still
                        // sent with that value.
                        val token = SPUtils.getInstance().getString("token", "")
                        map["token"] = token
                        if (isInternetAvailable()){
                            exitLoginJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val response = MSRetrofitClientMS(NEW_URL).service.outAccount(map)
                                    dismissProgressDialog()
                                    // On success the stored phone is blanked first. The token and
                                    // user bean then come from response.data, so that data is
                                    // needed on this path.
                                    if (response.code == 200) {
                                        // 处理成功响应
                                        // 处理成功情况下的业务逻辑
                                        JDMmkvUtil.set("phone","")
                                        SPUtils.getInstance().put("token",response.data!!.token)
                                        UserSession.getInstance().userBean = response.data
                                        // Subscribers are told of the change with code -1 before
                                        // the JDSharedPreUtils data is wiped and the session bean
                                        // is refreshed.
                                        EventBus.getDefault().post(JDFromLoginMsg(-1))
                                        JDSharedPreUtils.getInstance().clearAllData()
                                        refreshUserBean()
                                        // The screen closes only on success; the error paths keep
                                        // it open.
                                        finish()
                                    } else if (isLoginExpired(response.code, response.message)) {
                                        logout(this@UserInfoMSActivity)
                                    } else {
                                        showToast(response.message)
                                        // 处理非成功响应
                                    }
                                } catch (ex: Exception) {
                                    // 处理异常
                                    if (ex is CancellationException) throw ex
                                    dismissProgressDialog()
                                    showToast(ex.toString())
                                }
                            }
                        }else{
                            dismissProgressDialog()
                            showToast("网络连接失败")
                        }
                    }
                })
                exitDialog.show()
            }
        })

        JDRxUtils.doubleClick(findViewById(R.id.tv_logout_account), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // Request code 1000 pairs with the result check in onActivityResult, which closes
                // this screen when the child returns 1000.
                startActivityForResult(Intent(this@UserInfoMSActivity,LogoutAccount1MSActivity::class.java),1000)
            }
        })
    }

    /**
     * Cancelling both jobs stops late responses from touching this screen's views. The catch
     * blocks rethrow the resulting CancellationException, so no toast appears.
     */
    override fun onDestroy() {
        super.onDestroy()
        changeNameJob?.cancel()
        exitLoginJob?.cancel()
    }


}
