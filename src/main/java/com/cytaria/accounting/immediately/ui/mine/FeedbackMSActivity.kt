/*
 * Collects user feedback and submits it through a view model resolved by Koin. initView wires the
 * form: a length warning on the idea field, a radio group that maps the chosen option to a numeric
 * feedbackType and highlights its label, a contact dialog, and a submit button. The submit button
 * validates the phone number and the content before it fills a JDFeedbackBean and passes it to
 * submitFeedback. The result comes back asynchronously through feedbackResult, observed in
 * startObserve, where each posted message is shown as a toast and the activity finishes.
 */
package com.cytaria.accounting.immediately.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.session.isValidPhone
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.bean.JDFeedbackBean
import com.cytaria.accounting.immediately.ui.base.BaseVMMSActivity
import com.cytaria.accounting.immediately.util.DeviceUtils
import com.cytaria.accounting.immediately.util.JDAppUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import com.cytaria.accounting.immediately.util.JDStringUtils
import com.cytaria.accounting.immediately.util.JDToastUtils
import com.cytaria.accounting.immediately.vm.FeedbackViewModelJD

class FeedbackMSActivity : BaseVMMSActivity<FeedbackViewModelJD>() {
    /**
     * Numeric category sent with the feedback. It starts at 1, the same value set when rb_jy is
     * checked, and only the radio group listener changes it, to 1, 2, 3 or 99.
     */
    var feedbackType = 1
    /**
     * Contact dialog, created on the first showContact call and reused after that.
     */
    private var mDialog: Dialog? = null


    /**
     * The Dialog object is built once, but its content view and click listeners are set again on
     * every call, so each opening gets fresh views. Close dismisses the dialog, copy puts a fixed
     * plain-text string on the clipboard and confirms with a toast, and tapping outside also
     * cancels it.
     */
    private fun showContact() {
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.ContactDialog)
        }
        mDialog!!.setContentView(R.layout.dialog_contact)
        mDialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { mDialog!!.dismiss() }
        mDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            //获取剪贴板管理器：
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", "1234567890")
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    /**
     * Applies status bar padding to rl_top and dark mode before attaching the listeners. All view
     * lookups assume the ids defined in activity_feedback.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //设置状态栏高度
        JDStatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        JDStatusBarUtil.darkMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val et_idea: EditText = findViewById(R.id.et_idea)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // This runs on every text change once the field holds 200 or more characters, so
                // each further edit repeats the toast. It only warns and leaves the text as typed.
                if (et_idea.text.length >= 200) {
                    JDToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        val et_phone: EditText = findViewById(R.id.et_phone)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            // Each branch sets feedbackType, paints the chosen button dark and paints the other
            // three grey: rb_jy gives 1, rb_ts gives 2, rb_gz gives 3 and rb_qt gives 99. Any
            // other id leaves both the type and the colours unchanged.
            override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
                //更新反馈类型及各选项文字颜色
                when (checkedId) {
                    R.id.rb_jy -> {
                        feedbackType = 1
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.jd_text2A2A2A))
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_999999))
                    }
                    R.id.rb_gz -> {
                        feedbackType = 3
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.jd_text2A2A2A))
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_999999))
                    }
                    R.id.rb_ts -> {
                        feedbackType = 2
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.jd_text2A2A2A))
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_999999))
                    }
                    R.id.rb_qt -> {
                        feedbackType = 99
                        findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_999999))
                        findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.jd_text2A2A2A))
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The phone check runs first: the untrimmed text must be exactly 11 characters long
            // and also pass isValidPhone, otherwise a phone-format toast stops the submit.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !isValidPhone(
                    findViewById<EditText>(R.id.et_phone).text.toString()
                )
            ) {
                //验证手机号格式
                JDToastUtils.showShort("请输入正确的手机号码")
            } else if (JDStringUtils.isEmpty(
                    findViewById<EditText>(R.id.et_idea).text.toString()
                        .trim { it <= ' ' }) || JDStringUtils.isEmpty(
                    findViewById<EditText>(
                        R.id.et_phone
                    ).text.toString().trim { it <= ' ' })
            ) {
                // This is reached only after the phone check passed. Both fields are trimmed of
                // leading and trailing characters at or below a space, so an idea made only of
                // spaces, such as "   ", becomes empty and is rejected here.
                JDToastUtils.showShort("反馈内容或者联系人不能为空")
            } else {
                if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11) {
                    // The bean carries a fixed app source, the current version name, the device
                    // id, the trimmed content and phone, and the currently selected feedbackType.
                    val jdFeedbackBean = JDFeedbackBean()
                    jdFeedbackBean.appSource = ("msjz")
                    jdFeedbackBean.appVersion = (JDAppUtils.getAppVersionName())
                    jdFeedbackBean.deviceId = (DeviceUtils.getUniqueDeviceId())
                    jdFeedbackBean.content =
                        (findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
                    jdFeedbackBean.contactInformation =
                        (findViewById<EditText>(R.id.et_phone).text.toString()
                            .trim { it <= ' ' })
                    jdFeedbackBean.feedbackType = (feedbackType)
                    // No result is handled here; the outcome arrives through feedbackResult, which
                    // is observed in startObserve.
                    mViewModel.submitFeedback(jdFeedbackBean)
                } else {
                    JDToastUtils.showShort("反馈内容或者联系人不能为空")
                }
            }
        }

        // Opens the contact dialog built in showContact.
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContact()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * There is nothing to load; all setup happens in initView.
     */
    override fun initData() {
    }

    /**
     * Resolves FeedbackViewModelJD through Koin's getViewModel, scoped to this activity.
     */
    override fun initVM(): FeedbackViewModelJD {
        return getViewModel(clazz = FeedbackViewModelJD::class)
    }

    override fun startObserve() {
        // Every value posted to feedbackResult is shown as a toast and then the activity closes.
        // One emission therefore ends the screen, whatever its text says.
        mViewModel.feedbackResult().observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                JDToastUtils.showShort(s)
                finish()
            }
        })
    }
}
