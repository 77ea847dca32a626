/*
 * initData sends the SMS as soon as the screen opens. sendSms starts a 60-second countdown on a
 * main-looper Handler, and the text watcher enables the confirm button only for a 4-character
 * code. bindPhone sends the phone, code and wxLoginUuid, adding a token header when one is stored.
 * On success it saves the user in the session and the token and phone in storage, then finishes.
 * An expired login signs the user out. onDestroy removes the pending countdown and cancels the
 * latest request.
 */
package com.cytaria.accounting.immediately.ui.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.session.UserSession
import app.session.isLoginExpired
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDWxAuthBindMobileRequest
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Sends an SMS code to "phone", reads the 4-digit code and binds the phone to the WeChat sign-in
 * "wxLoginUuid"; the bound user is stored like a phone login and JDFromLoginMsg(fromTag) posted.
 */
class SMSMSActivity : BaseMSActivity() {

    private var phone = ""
    private var wxLoginUuid = ""
    /**
     * Defaults to 1 and is echoed back in JDFromLoginMsg, so the caller can tell which flow the
     * binding finished.
     */
    private var fromTag = 1

    /**
     * sendSms and bindPhone both overwrite this job, so onDestroy cancels only the latest request.
     */
    var launch: Job? = null
    /**
     * Seconds left before another SMS may be requested. sendSms sets it to 60 and countDown lowers
     * it.
     */
    var time = 0
    /**
     * Bound to the main looper, so countDown can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Counts the resend timer down once per second.
    private val countDown = object : Runnable {
        override fun run() {
            val tvGetSms = findViewById<TextView>(R.id.tv_get_sms)
            // The count drops before the check. The first run, posted straight from sendSms, shows
            // 59, and the run that reaches 0 re-enables the button and stops rescheduling.
            --time
            if (time > 0) {
                tvGetSms.text = "重新获取（${time}s）"
                handler.postDelayed(this, 1000)
            } else {
                tvGetSms.text = "重新获取"
                tvGetSms.isEnabled = true
            }
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_sms_ms

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        phone = intent.getStringExtra("phone") ?: ""
        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)
        findViewById<TextView>(R.id.tv_phone).text = "验证码已发送至 $phone"

        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_sms).setOnClickListener { sendSms() }
        val tvBtn = findViewById<TextView>(R.id.tv_btn)
        // The button stays disabled until the watcher sees exactly four characters.
        tvBtn.isEnabled = false
        findViewById<EditText>(R.id.et_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only the ends are trimmed: " 1234 " enables the button, but "12345" or "123"
                // does not.
                tvBtn.isEnabled = s.toString().trim().length == 4
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tvBtn.setOnClickListener { bindPhone() }
    }

    override fun initData() {
        // The first code is sent without a tap, which also starts the countdown.
        sendSms()
    }

    private fun sendSms() {
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            // When offline, neither the timer nor the request starts, and the button stays enabled
            // for another try.
            return
        }
        val tvGetSms = findViewById<TextView>(R.id.tv_get_sms)
        // The button is disabled before the request and the countdown starts whatever the server
        // answers. Only countDown turns the button back on.
        tvGetSms.isEnabled = false
        time = 60
        // Uses post rather than postDelayed, so the first tick runs right away.
        handler.post(countDown)
        val map = LinkedHashMap<String, Any>()
        map["phoneNumber"] = phone
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                // A code of 200 means the SMS was sent. Otherwise the server's message is shown,
                // and a thrown exception is shown as text.
                val result = MSRetrofitClientMS(NEW_URL).service.getSMS(map)
                showToast(if (result.code == 200) "短信发送成功" else result.message)
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    private fun bindPhone() {
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            return
        }
        val headers = mutableMapOf<String, Any>()
        // The header is only added when a non-empty token is stored.
        val token = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            headers["token"] = token
        }
        val request = JDWxAuthBindMobileRequest()
        request.phoneNumber = phone
        // Trimmed the same way as in the watcher, so the code sent is the four characters that
        // enabled the button.
        request.code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        request.wxLoginUuid = wxLoginUuid
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = MSRetrofitClientMS(NEW_URL).service.wxAuthBindMobile(headers, request)
                // Success needs both code 200 and a user in data. A 200 response with no data
                // falls through to the checks below.
                if (result.code == 200 && result.data != null) {
                    val user = result.data!!
                    UserSession.getInstance().userBean = user
                    // The token goes into SPUtils and the phone into MMKV, the same places a phone
                    // login uses.
                    SPUtils.getInstance().put("token", user.token)
                    JDMmkvUtil.set("phone", user.phoneNumber)
                    EventBus.getDefault().post(JDFromLoginMsg(fromTag))
                    finish()
                } else if (isLoginExpired(result.code, result.message)) {
                    logout(this@SMSMSActivity)
                } else {
                    showToast(result.message)
                }
            } catch (e: Exception) {
                showToast(e.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending countDown so it cannot touch the views after destroy.
        handler.removeCallbacksAndMessages(null)
        launch?.cancel()
    }
}
