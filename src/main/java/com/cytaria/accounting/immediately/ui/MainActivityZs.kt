/*
 * Main screen: it holds the home fragment and runs two background requests that end when the
 * screen is destroyed. Setup registers with EventBus, fetches the user record if the session has
 * none and the network is up, then adds the home fragment unless one was restored. When opened
 * with extra "type" equal to 1 by a logged-in user, onCreate asks the server for security
 * settings; a returned privacy password is stored and the number-password screen is opened. A
 * sticky login message with tag 333 opens that same screen when a password is stored.
 */
package com.cytaria.accounting.immediately.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.FromLoginMsg
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDUserBeanMsg
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.ui.home.HomeMSFragment
import com.cytaria.accounting.immediately.ui.home.setting.NumberPassMSActivity
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDObjectUtils
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import u7c72u8836u9c45u77e1.u9dd9u9f98.u8836u9c45u9f15.u9dd9u9f98_2
import u9dd9u9f98.u9f98u9c45u7c72u7cf4u8c9cu9c45.u8836u9c45u9f15.u9f98u9c45u7c72u7cf4u8c9cu9c45_2
import app.session.UserSession
import app.session.isLoggedIn
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivityZs : BaseMSActivity() {
    val handler = Handler()
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private var firstTime = 0L
    var isReloa: Boolean = false
    var builder: u9dd9u9f98_2.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e? = null
    /**
     * Both request jobs are kept here only so onDestroy can cancel them.
     */
    private var securityCheckJob: Job? = null
    private var loaTime: Long = 0
    private var userBeanJob: Job? = null
    var isbz = false

    /**
     * Created in initView before setDefaultFragment runs, which relies on it being non-null.
     */
    private var homeFragment: HomeMSFragment? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    private fun setDefaultFragment() {
        // dark status bar icons
        val statusBar = u9f98u9c45u7c72u7cf4u8c9cu9c45_2.龘蠶鬚矡鱅龘鷙(this)
        statusBar.齇鱅貜鬚鷙颱竈貜(true)
        statusBar.颱齇蠶爩貜鬚()
        // A screen Android rebuilt (after a rotation) has its home fragment back already.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        // The !! holds only because initView creates the fragment first; calling this earlier
        // would throw.
        transaction.add(R.id.fl_content, homeFragment!!)
        transaction.commit()
    }

    fun getUserBean() {
        val map = mutableMapOf<String, String>()
        // An empty token leaves the map empty, so the request goes out without a token.
        val token = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            map["token"] = token
        }
        userBeanJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = MSRetrofitClientMS(NEW_URL).service.getToken(map)
                // On success the refreshed token and user record replace the stored ones, then
                // JDUserBeanMsg(2) tells listeners to reload.
                if (response.code == 200 && response.data != null) {
                    SPUtils.getInstance().put("token", response.data?.token)
                    UserSession.getInstance().userBean = response.data

                    EventBus.getDefault().post(JDUserBeanMsg(2))

                } else if (response.code == 501) {
                    // Only this exact server message, which asks the user to log in first, clears
                    // the session; other 501 messages and other codes change nothing.
                    if (!response.message.isNullOrEmpty() && response.message == "请先登录") {
                        // Token, session user, saved preferences and phone are all cleared before
                        // listeners get JDUserBeanMsg(2), so they read the logged-out state.
                        SPUtils.getInstance().put("token", "")
                        UserSession.getInstance().userBean = null
                        EventBus.getDefault().post(JDFromLoginMsg(-1))
                        JDSharedPreUtils.getInstance().clearAllData()//退出清除信息
                        JDMmkvUtil.set("phone", "")
                        showToast("登录失效，请重新登录")
                        EventBus.getDefault().post(JDUserBeanMsg(2))
                    }
                }
            } catch (e: Exception) {
                // Any failure, including network errors, is only shown as a toast with the
                // exception text; a fetch cancelled with the screen shows nothing.
                if (e is CancellationException) throw e
                showToast(e.toString())
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        //是否有网络

        if (isInternetAvailable()) {
            // A session that already holds a user skips the fetch, so recreating the screen sends
            // no second request.
            if (UserSession.getInstance().userBean == null) {
                getUserBean()
            }
        } else {
            // Offline, nothing is fetched and the session user stays null.
            showToast("网络连接失败")
        }
        loaTime = System.currentTimeMillis()
        if (homeFragment == null) {
            homeFragment = HomeMSFragment()
        }
        setDefaultFragment()
    }

    override fun initData() {

    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: presses at 10000 and 11500 ms are 1500 apart, so the second finishes the
        // screen; presses at 10000 and 12500 ms show the hint again and reset firstTime.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "type" extra reads as 0, so the security check runs only for launches that set
        // it to 1.
        if (intent.getIntExtra("type", 0) == 1 && isLoggedIn()) {
            if (isInternetAvailable()) {
                securityCheckJob = CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response =
                            MSRetrofitClientMS(NEW_URL).service.getQuerySecurity()
                        if (response.code == 200) {
                            // A null data object or an empty password counts as no password and
                            // goes to the else branch.
                            if (response.data != null && JDObjectUtils.isNotEmpty(response.data?.privacyPassword)) {
                                JDSharedPreUtils.getInstance()
                                    .setParam("pass", response.data?.privacyPassword)
                                val intent = Intent(
                                    this@MainActivityZs,
                                    NumberPassMSActivity::class.java
                                )
                                // NEW_TASK lets the password screen start from this background
                                // coroutine's call.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("isCode", true)
                                intent.putExtra(
                                    "isHand",
                                    JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                                )
                                intent.putExtra("formMain", 1)
                                startActivity(intent)
                            } else {
                                // Clearing "pass" here also makes onEvent skip the password screen
                                // later.
                                JDSharedPreUtils.getInstance().setParam("pass", "")
                                JDSharedPreUtils.getInstance().setParam("isHand", false)
                            }
                        } else if (isLoginExpired(response.code, response.message)) {//清除登录信息
                            logout(this@MainActivityZs)
                        } else {
                            showToast(response.message)
                        }
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        showToast(e.toString())
                    }
                }
            } else {
                showToast("网络连接失败")
            }
        }
    }

    /** The requests end with the screen, so none starts a screen or logs out after it. */
    override fun onDestroy() {
        super.onDestroy()
        securityCheckJob?.cancel()
        userBeanJob?.cancel()
    }

    /**
     * Sticky, so a message posted before initView registers this screen is still delivered on
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(msg: FromLoginMsg) {
        // Tag 333 opens the password screen only if a non-empty password is stored under "pass".
        if (msg.tag == 333 && !TextUtils.isEmpty(
                JDSharedPreUtils.getInstance().getParam("pass", "").toString()
            )
        ) {

            val intent = Intent(this, NumberPassMSActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("isCode", true)
            intent.putExtra(
                "isHand", JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            )
            intent.putExtra("formMain", 1)
            startActivity(intent)
        }

    }
}
