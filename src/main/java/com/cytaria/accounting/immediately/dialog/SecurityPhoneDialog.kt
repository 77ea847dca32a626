package com.cytaria.accounting.immediately.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import app.session.isLoginExpired
import app.session.isValidPhone
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDSettingSecureBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Shows [message] and takes the safe phone, prefilled with [phone]. A saved number is announced
 * with JDFromLoginMsg(1), so the password screen re-reads the security settings.
 */
class SecurityPhoneDialog(
    private val activity: Activity,
    private val message: String,
    private val phone: String
) : Dialog(activity, R.style.ContactDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_message)
        findViewById<TextView>(R.id.tv_dialog_message).text = message
        val etPhone = findViewById<EditText>(R.id.et_dialog_input)
        etPhone.inputType = InputType.TYPE_CLASS_PHONE
        etPhone.filters = arrayOf(InputFilter.LengthFilter(11))
        etPhone.hint = "请输入安全手机号"
        etPhone.setText(phone)
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            val mobile = etPhone.text.toString().trim()
            if (mobile.length != 11 || !isValidPhone(mobile)) {
                showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = MSRetrofitClientMS(1).service.setPhone(JDSettingSecureBean(secureMobile = mobile))
                    if (result.code == 200) {
                        EventBus.getDefault().post(JDFromLoginMsg(1))
                        dismiss()
                    } else if (isLoginExpired(result.code, result.message)) {
                        dismiss()
                        logout(activity)
                    } else {
                        showToast(result.message)
                    }
                } catch (e: Exception) {
                    showToast(e.toString())
                }
            }
        }
    }
}
