/*
 * Reuses BaseMSDialog's input layout, which onCreate turns into an 11-character phone field.
 * Confirm is replaced so the dialog closes only after the server accepts the number or reports an
 * expired login. The request runs in a coroutine on Dispatchers.IO. Every other outcome leaves the
 * dialog open for another try.
 */
package com.cytaria.accounting.immediately.dialog

import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import app.session.isLoginExpired
import app.session.isValidPhone
import app.session.logout
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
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
    message: String,
    private val phone: String
) : BaseMSDialog(activity, R.layout.dialog_input_message, message) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val etPhone = findViewById<EditText>(R.id.et_dialog_input)
        etPhone.inputType = InputType.TYPE_CLASS_PHONE
        // The LengthFilter stops typing past 11 characters. Shorter input is still rejected by the
        // check on confirm.
        etPhone.filters = arrayOf(InputFilter.LengthFilter(11))
        etPhone.hint = "请输入安全手机号"
        etPhone.setText(phone)
    }

    override fun onConfirmClick() {
        val mobile = findViewById<EditText>(R.id.et_dialog_input).text.toString().trim()
        // Both the exact length and isValidPhone must pass. Otherwise a toast shows, no request is
        // sent, and the dialog stays open.
        if (mobile.length != 11 || !isValidPhone(mobile)) {
            showToast("请输入正确的手机号")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A new client for NEW_URL is built on each confirm.
                val result = MSRetrofitClientMS(NEW_URL).service.setPhone(JDSettingSecureBean(secureMobile = mobile))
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
