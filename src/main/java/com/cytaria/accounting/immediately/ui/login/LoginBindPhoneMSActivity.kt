/*
 * Collects a phone number and forwards it to SMSMSActivity, together with the incoming wxLoginUuid
 * and fromTag extras passed through unchanged, then closes. A text watcher keeps the SMS button
 * enabled only while the input is exactly 11 characters and passes isValidPhone. While alive, the
 * screen is subscribed on EventBus and closes itself when a JDFromLoginMsg with tag 1 arrives.
 * Registration in initView is paired with unregistration in onDestroy.
 */
package com.cytaria.accounting.immediately.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.cytaria.accounting.immediately.util.JDStatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.session.isValidPhone
import app.session.showToast

class LoginBindPhoneMSActivity: BaseMSActivity() {
    /**
     * Defaults apply when the launching intent omits the extras: an empty uuid and fromTag 1. Both
     * values are only relayed to SMSMSActivity.
     */
    private var wxLoginUuid = ""
    private var fromTag = 1

    override fun setLayoutId(): Int = R.layout.activity_login_bind_phone

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        JDStatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_top))
        wxLoginUuid= intent.getStringExtra("wxLoginUuid")?:""
        fromTag= intent.getIntExtra("fromTag",1)
        TextUtils.isEmpty(JDMmkvUtil.getString("phone"))
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text yields a null length, which fails the comparison and disables the
                // button; for example, a 10-digit entry keeps it disabled.
                if (s?.length==11&&isValidPhone(s.toString())){
                    findViewById<TextView>(R.id.tv_btn_get_sms).isEnabled=true
                }else{
                    findViewById<TextView>(R.id.tv_btn_get_sms).isEnabled=false
                }
            }

        })
        findViewById<TextView>(R.id.tv_btn_get_sms).setOnClickListener {
            // Accepts the input if its length is 11 or if isValidPhone passes, which is a looser
            // test than the watcher's. A disabled view does not deliver clicks, so this runs only
            // while the watcher has enabled the button.
            if ( findViewById<EditText>(R.id.et_phone).text.toString().length==11 || isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())){
                if (findViewById<EditText>(R.id.et_phone).text!=null){
                    val intent = Intent(this, SMSMSActivity::class.java)
                    intent.putExtra("phone",findViewById<EditText>(R.id.et_phone).text.toString())
                    intent.putExtra("wxLoginUuid",wxLoginUuid)
                    intent.putExtra("fromTag",fromTag)
                    startActivity(intent)
                    // Closing here means Back from the SMS screen does not return to this one.
                    finish()
                }
            }else{
                showToast("请输入正确的手机号码")
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    /**
     * Delivered on the main thread so finish() runs there; tags other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jdFromLoginMsg: JDFromLoginMsg) {
        if(jdFromLoginMsg.tag==1){
            finish()
        }
    }


}
