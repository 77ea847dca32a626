/*
 * Shows a privacy consent dialog with two tappable links and two buttons. Each link logs an
 * analytics event and opens a web page through Helper. Each button calls the matching method on
 * the callback and then closes the dialog. showAgreementDialog is the usual entry point: it sets
 * the callback and the owner activity before show(). The back key depends on that owner activity
 * to finish the screen.
 */
package com.cytaria.accounting.immediately.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.wb.WebMSHelper
import com.cytaria.accounting.immediately.util.JDSpanUtils
import com.umeng.analytics.MobclickAgent

class MSAgreementDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private fun initView() {
        val agreement = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight stops the tapped link from flashing a coloured background.
        agreement.highlightColor = Color.TRANSPARENT
        // The parts are appended in reading order. Each setForegroundColor and setClickSpan call
        // styles the part appended just before it.
        JDSpanUtils.with(findViewById(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "privacy")
                    Helper.showPrivacy(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // This sets the link colour again in the draw state and underlines the text,
                    // so both are drawn even if the base span draws them differently.
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "user_agreement")
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Throws if no callback was set. The callback decides what follows; the dialog closes.
            mCallBack!!.onDelay()
            dismiss()
        }

        // This runs the same way as cancel but calls onAgree. It also throws if no callback was
        // set.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_ms_agreement)
        // Taps outside the dialog do not close it. Only the buttons or the back key can close it.
        setCanceledOnTouchOutside(false)
        // The transparent window background lets the layout's own background show at full width.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // initView must run after setContentView, because it looks up views that only exist once
        // the layout is set.
        initView()
    }

    /**
     * Consumes every key. Back closes the dialog and finishes the owner activity, which is set
     * only when shown through showAgreementDialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activity = ownerActivity
            dismiss()
            activity?.finish()
        }
        return true
    }

    /**
     * This stays null until setCallBack runs. Both button handlers dereference it with !!.
     */
    var mCallBack: AgreementCallBack? = null


    fun setCallBack(mCallBack: AgreementCallBack?) {
        this.mCallBack = mCallBack
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    /**
     * Each method opens a web page through WebMSHelper, passing a page key, a title and the number
     * 1.
     */
    object Helper {
        fun showAgreement(context: Context) {
            WebMSHelper.showWeb(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            WebMSHelper.showWeb(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    companion object {
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
            // A null activity means nothing is shown and the callback is never called.
            if (activity != null) {
                val agreementDlg = MSAgreementDialog(activity)
                agreementDlg.setCallBack(back)
                // Setting the owner activity here is what lets the back key in onKeyDown finish
                // the activity.
                agreementDlg.ownerActivity = activity
                agreementDlg.show()
            }
        }
    }
}
