/*
 * Drives a four-digit keypad. Each tap appends to code, and the fourth digit hands code to
 * checkCode, which picks an outcome from the mode flags read in initView. initData also uses those
 * flags, so it relies on running after initView. Set, cancel and reset go through request, which
 * runs one server call in a main-thread coroutine. Their success callbacks update the stored
 * "pass" and "isHand" values and post the result through close. Fingerprint unlock runs alongside
 * the keypad and only finishes the screen. The running job and the fingerprint signal are both
 * released in onDestroy.
 */
package com.cytaria.accounting.immediately.ui.home.setting

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.session.showToast
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSApiResult
import com.cytaria.accounting.immediately.api.MSApiService
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.bean.JDCancelPasswordBean
import com.cytaria.accounting.immediately.bean.JDFromLoginMsg
import com.cytaria.accounting.immediately.bean.JDSetPasswordBean
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDSharedPreUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Privacy password pad with three modes:
 * - lock ("isCode" true): the typed digits must match the stored "pass"; fingerprint too when
 *   "isHand"; from the launch check ("formMain" 1) Back cannot skip it;
 * - cancel ("isChecked" true): the right password cancels it on the server;
 * - set (otherwise): the four digits typed are saved on the server.
 * Leaving set/cancel mode posts JDFromLoginMsg 1 (set or unchanged) or 2 (cancelled or reset).
 */
class NumberPassMSActivity : BaseMSActivity() {

    /**
     * When true, this flag is tested before isChecked in initData, checkCode and onBackPressed, so
     * lock mode wins if both flags are set.
     */
    var isCode = false
    var isHand = false
    /**
     * Only the value 1 is tested, and only together with isCode: it hides the back button and
     * turns Back into moving the task to the background.
     */
    var formMain = 0
    var isChecked = false

    /**
     * Holds the digits typed so far, from 0 to 4 characters. It is emptied after a wrong code, a
     * failed or offline request, or a delete.
     */
    var code = ""

    /**
     * Each request replaces this job, so onDestroy cancels only the latest one.
     */
    var launch: Job? = null
    /**
     * Belongs to the fingerprint scan in progress. It is cancelled before a new scan starts and in
     * onDestroy.
     */
    private var cancellationSignal: CancellationSignal? = null

    /**
     * Holds the four dot views. Dot i is filled while i < code.length.
     */
    private val codeIds = intArrayOf(R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4)

    override fun setLayoutId(): Int = R.layout.activity_number_pass_ms

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        isCode = intent.getBooleanExtra("isCode", false)
        isHand = intent.getBooleanExtra("isHand", false)
        formMain = intent.getIntExtra("formMain", 0)
        isChecked = intent.getBooleanExtra("isChecked", false)

        val numIds = intArrayOf(
            R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
            R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9
        )
        // The index is the digit, so numIds must stay in order 0..9: tapping tv_num3 calls
        // input(3).
        for (i in numIds.indices) {
            findViewById<TextView>(numIds[i]).setOnClickListener { input(i) }
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // Delete only acts with 1 to 3 digits. At four digits the code has already gone to
            // checkCode, where a request may be running.
            if (code.isNotEmpty() && code.length < 4) {
                code = code.dropLast(1)
                showCode()
            }
        }
        // Routes through onBackPressed so the lock and set/cancel rules below also apply to the
        // on-screen button.
        findViewById<TextView>(R.id.tv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_forget).setOnClickListener { resetPassword() }
        findViewById<TextView>(R.id.tv_hand).setOnClickListener { startFingerprint() }
    }

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvHint = findViewById<TextView>(R.id.tv_hint)
        when {
            isCode -> {
                tvTitle.text = "隐私密码"
                tvHint.text = "请输入隐私密码"
            }
            isChecked -> {
                tvTitle.text = "关闭隐私密码"
                tvHint.text = "请输入隐私密码"
            }
            else -> {
                tvTitle.text = "设置隐私密码"
                tvHint.text = "请设置4位数字隐私密码"
            }
        }
        // A forgotten password is reset where it is turned off, never from the lock itself.
        if (isCode || !isChecked) {
            findViewById<TextView>(R.id.tv_forget).visibility = View.GONE
        }
        // Hides the back button for the launch lock, matching Back in onBackPressed, which only
        // moves the task back.
        if (isCode && formMain == 1) {
            findViewById<TextView>(R.id.tv_back).visibility = View.GONE
        }
        // FingerprintManager needs API 23 (M). The scan starts at once, so the user can touch the
        // sensor without tapping tv_hand first.
        val offerHand = isCode && isHand && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        findViewById<TextView>(R.id.tv_hand).visibility = if (offerHand) View.VISIBLE else View.GONE
        if (offerHand) {
            startFingerprint()
        }
    }

    private fun input(digit: Int) {
        // Example: code "12" plus digit 7 gives "127", and the next digit makes four and calls
        // checkCode once. Further taps are ignored until code is cleared.
        if (code.length < 4) {
            code += digit
            showCode()
            if (code.length == 4) {
                checkCode()
            }
        }
    }

    private fun showCode() {
        for (i in codeIds.indices) {
            findViewById<TextView>(codeIds[i]).text = if (i < code.length) "●" else ""
        }
    }

    private fun clearCode() {
        code = ""
        showCode()
    }

    private fun checkCode() {
        // With no stored password the default is an empty string, which a four-digit code never
        // equals.
        val pass = JDSharedPreUtils.getInstance().getParam("pass", "").toString()
        when {
            // A match in lock mode only closes the screen. A match in cancel mode still needs the
            // server to agree.
            isCode -> if (code == pass) finish() else wrongCode()
            isChecked -> if (code == pass) cancelPassword() else wrongCode()
            else -> setPassword()
        }
    }

    private fun wrongCode() {
        showToast("密码错误，请重新输入")
        clearCode()
    }

    private fun setPassword() {
        val bean = JDSetPasswordBean()
        bean.privacyPassword = code
        // The password is saved locally only after the server accepts it, so the lock checks the
        // same value the server holds.
        request({ it.setPassword(bean) }) {
            JDSharedPreUtils.getInstance().setParam("pass", bean.privacyPassword)
            showToast("隐私密码设置成功")
            close(1)
        }
    }

    private fun cancelPassword() {
        val bean = JDCancelPasswordBean()
        bean.privacyPassword = code
        request({ it.cancelPassword(bean) }) {
            clearLocalPassword()
            showToast("隐私密码已关闭")
            close(2)
        }
    }

    private fun resetPassword() {
        // Needs no typed code. Its button is only visible in cancel mode.
        request({ it.resetPrivacyPassword() }) {
            clearLocalPassword()
            showToast("隐私密码已重置")
            close(2)
        }
    }

    /**
     * Also switches fingerprint unlock off, since there is no longer a lock for it to open.
     */
    private fun clearLocalPassword() {
        JDSharedPreUtils.getInstance().setParam("pass", "")
        JDSharedPreUtils.getInstance().setParam("isHand", false)
    }

    /**
     * Runs one password request; onSuccess on 200, otherwise the typed code is cleared.
     */
    private fun request(call: suspend (MSApiService) -> MSApiResult<Any>, onSuccess: () -> Unit) {
        // When offline, the typed code is cleared so the user can retype it once connected, and no
        // request is made.
        if (!isInternetAvailable()) {
            showToast("网络连接失败")
            clearCode()
            return
        }
        showProgressDialog(R.string.jd_loading)
        launch = CoroutineScope(Dispatchers.Main).launch {
            // Each call builds a new client for NEW_URL. clearCode is passed as callApi's failure
            // handler, and onSuccess runs as its success handler.
            callApi({ call(MSRetrofitClientMS(NEW_URL).service) }, ::clearCode) { onSuccess() }
        }
    }

    private fun startFingerprint() {
        val manager = getSystemService(FingerprintManager::class.java)
        if (manager == null || !manager.isHardwareDetected || !manager.hasEnrolledFingerprints()) {
            // Fingerprint unlock cannot work on this device any more: it is switched off and the
            // settings screen re-reads the switch (tag 3).
            JDSharedPreUtils.getInstance().setParam("isHand", false)
            EventBus.getDefault().post(JDFromLoginMsg(3))
            findViewById<TextView>(R.id.tv_hand).visibility = View.GONE
            showToast("指纹不可用，请输入隐私密码")
            return
        }
        // Stops a scan already in progress, such as the one started by initData, before tapping
        // tv_hand starts another.
        cancellationSignal?.cancel()
        cancellationSignal = CancellationSignal()
        manager.authenticate(null, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
            // A recognised finger has the same effect as the right code: the lock screen just
            // closes.
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                finish()
            }

            // An unrecognised finger only shows a toast, and the same scan keeps listening.
            override fun onAuthenticationFailed() {
                showToast("指纹验证失败，请重试")
            }
        }, null)
    }

    private fun close(tag: Int) {
        // The result is posted before finish, so subscribers learn it even though this screen is
        // gone.
        EventBus.getDefault().post(JDFromLoginMsg(tag))
        finish()
    }

    override fun onBackPressed() {
        if (isCode) {
            // The launch lock stays on top: Back only sends the app to the background.
            if (formMain == 1) moveTaskToBack(true) else super.onBackPressed()
        } else {
            // Leaving set or cancel mode without finishing posts 1, meaning the password state is
            // unchanged.
            close(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the sensor so a late success cannot call finish on a destroyed screen.
        cancellationSignal?.cancel()
        launch?.cancel()
    }
}
