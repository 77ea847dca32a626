/*
 * Runs a phone-number and SMS-code login screen. initView reads the intent extras, builds the
 * agreement text and wires the listeners. Tapping "get code" asks LoginViewModelJD for an SMS and
 * starts a main-thread Handler countdown, which blocks new requests through canSMS. Tapping login
 * sends the phone number and code to the view model. startObserve then stores the returned user in
 * three places, posts JDFromLoginMsg and closes the screen. The EventBus registration in initView
 * is paired with the unregister in onDestroy.
 */
package com.cytaria.accounting.immediately.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View

import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDUserBean
import com.cytaria.accounting.immediately.ui.base.BaseVMMSActivity
import com.cytaria.accounting.immediately.ui.wb.WebMSHelper
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDSpanUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.SPUtils
import com.cytaria.accounting.immediately.util.isInternetAvailable
import com.cytaria.accounting.immediately.vm.LoginViewModelJD

import kotlinx.android.synthetic.main.activity_login_phone.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.session.UserSession
import app.session.isValidPhone
import app.session.showToast

class LoginPhoneMSActivity : BaseVMMSActivity<LoginViewModelJD>() {

    /**
     * The extra "isShowWx" sets this, defaulting to 0. Only the value 2 pre-selects the agreement
     * checkbox and hides ll_bottom. Any other value leaves the box unselected and shows ll_bottom.
     */
    private var isShowWx = 0

    /**
     * The extra "fromTag" sets this, defaulting to 1. After a successful login it becomes the tag
     * of the posted JDFromLoginMsg.
     */
    private var fromTag = 1

    override fun setLayoutId(): Int = R.layout.activity_login_phone

    override fun initVM() = getViewModel(clazz = LoginViewModelJD::class)

    /**
     * Both text watchers call this to enable the login button. Both fields are trimmed first. For
     * example, "13800000000" with code "123" stays disabled until a fourth code character is
     * typed, provided isValidPhone also accepts the number.
     */
    private fun checkBtnEnable() {
        val phoneNumber = et_phone.text.toString().trim()
        val sms = et_sms.text.toString().trim()

        if (phoneNumber.length == 11 && isValidPhone(phoneNumber) && sms.length == 4) {
            tv_btn.isEnabled = true
        } else {
            tv_btn.isEnabled = false
        }

    }

    /**
     * This is the first gate of the login click. It returns the checkbox's selected state and
     * shows a toast only when the box is unselected.
     */
    fun checkAgree(): Boolean {
        if (!iv_select_agree.isSelected) {
            showToast("登录需要同意用户协议")
        }
        return iv_select_agree.isSelected
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, rl_top)
        JDStatusBarUtil.darkMode(this)
        // onEvent can receive messages only while this registration is active.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener {
            finish()
        }

        fromTag = intent.getIntExtra("fromTag", 1)

        isShowWx = intent.getIntExtra("isShowWx", 0)

        if (isShowWx == 2) {
            iv_select_agree.isSelected = true
            ll_bottom.visibility = View.GONE
        } else {
            iv_select_agree.isSelected = false
            ll_bottom.visibility = View.VISIBLE
        }

        // This builds one TextView with two green clickable segments. They open web pages through
        // WebMSHelper with the keys "user_agreement" and "privacy_agreement".
        JDSpanUtils.with(tv_agreement).append("登录即表示同意")
            .append("《用户协议》")
            .setForegroundColor(Color.parseColor("#FF31D19E"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebMSHelper.showWeb(
                        this@LoginPhoneMSActivity,
                        "user_agreement",
                        "用户协议",
                        1
                    )
                }

                // This replaces the span's default link styling: the text stays green and is not
                // underlined. The privacy span below does the same.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF31D19E")
                    ds.isUnderlineText = false
                }
            })
            .append("和")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#FF31D19E"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebMSHelper.showWeb(
                        this@LoginPhoneMSActivity,
                        "privacy_agreement",
                        "隐私协议",
                        1
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF31D19E")
                    ds.isUnderlineText = false
                }
            })
            .create()

        iv_select_agree.setOnClickListener {
            iv_select_agree.isSelected = !iv_select_agree.isSelected
        }

        // The checks run in order: network, then phone format, then canSMS. A tap during a running
        // countdown is dropped without a toast.
        JDRxUtils.doubleClick(tv_get_sms, object : JDRxUtils.OnEvent {

            override fun onEventClick() {


                if (!isInternetAvailable()) {
                    showToast("网络连接失败")
                    return
                }

                // Checks the untrimmed text, so a number with surrounding spaces is rejected here
                // even though checkBtnEnable accepts it.
                if (et_phone.text.toString().length != 11 || !isValidPhone(et_phone.text.toString())
                ) {
                    showToast("请输入正确的手机号码")
                    return
                }

                if (!canSMS) {
                    return
                }

                val map = LinkedHashMap<String, Any>()
                with(map) {
                    put("phoneNumber", et_phone.text.toString())
                }


                // The request is sent first, then time is reset to 60 and the first tick is posted
                // right away. canSMS only becomes false when that tick runs on the main looper.
                mViewModel.getSmsCode(map)
                time = 60
                handler.sendEmptyMessage(TIME_MESSAGE)
                et_sms.requestFocus()

            }
        })

        // The login checks run in order: agreement, then phone, then code length. The view model
        // then gets the untrimmed "phoneNumber" and "code" values.
        JDRxUtils.doubleClick(tv_btn, object : JDRxUtils.OnEvent {

            override fun onEventClick() {

                if (!checkAgree()) {
                    return
                }

                if (et_phone.text.toString().length != 11 && !isValidPhone(et_phone.text.toString())
                ) {
                    showToast("请输入正确的手机号码")
                    return
                }

                if (et_sms.text.toString().length != 4) {
                    showToast("请输入正确的验证码")
                    return
                }

                val map = LinkedHashMap<String, Any>()
                with(map) {
                    put("phoneNumber", et_phone.text.toString())
                    put("code", et_sms.text.toString())
                }

                mViewModel.login(map)
            }
        })

        // Every edit re-evaluates the login button. The SMS field below uses the same watcher.
        et_phone.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBtnEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        et_sms.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBtnEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * This is the message `what` value that the countdown handler reacts to.
     */
    val TIME_MESSAGE = 0x01

    /**
     * time holds the seconds left in the resend countdown. canSMS is false from the first tick
     * until the countdown ends.
     */
    var time = 60
    var canSMS = true

    // Counts the SMS resend timer down once per second
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // The handler decrements time before showing it. The first tick, posted immediately,
            // shows 59s, and each later tick comes one second apart. When the counter reaches 0,
            // about 59 seconds after the tap, the button text resets.
            if (msg.what == TIME_MESSAGE) {
                --time
                if (time > 0) {
                    canSMS = false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    tv_get_sms.text = "重新获取（${time}s）"
                    tv_get_sms.setTextColor(Color.parseColor("#999999"))
                } else {
                    canSMS = true
                    // Clearing any queued ticks stops the countdown. The next request starts again
                    // at 60.
                    removeCallbacksAndMessages(null)
                    tv_get_sms.text = "重新获取"
                    tv_get_sms.setTextColor(resources.getColor(R.color.main_color_jd))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown's pending ticks would keep updating this finished screen.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * This runs on the main thread. Tag 1 closes the screen, including when this activity posts
     * its own message with fromTag 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: JDFromLoginMsg) {
        if (msg.tag == 1) {
            finish()
        }
    }

    override fun startObserve() {
        // A null user is ignored. A non-null user is saved to UserSession, the token to SPUtils
        // and the phone to MMKV. This happens before the event is posted, so the session already
        // holds the user when JDFromLoginMsg is delivered.
        mViewModel?.getUserData()?.observe(this, Observer<JDUserBean> {
            if (it != null) {
                UserSession.getInstance().userBean = it
                SPUtils.getInstance().put("token", it.token)
                JDMmkvUtil.set("phone", it.phoneNumber)
                EventBus.getDefault().post(JDFromLoginMsg(fromTag))
                finish()
            }
        })
    }

    /**
     * All setup happens in initView, so this is left empty.
     */
    override fun initData() {
    }


}
