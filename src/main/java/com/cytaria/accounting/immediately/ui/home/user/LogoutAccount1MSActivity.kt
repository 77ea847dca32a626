/*
 * First step of account cancellation: the user must tick an agreement checkbox before the next
 * button opens the second step, and the button's background and text colour follow the checkbox
 * state. The agreement link opens a web page through WebMSHelper. When the second step finishes
 * with result code 1000, this screen passes the same code back to its own caller and closes, so
 * both screens exit together.
 */
package com.cytaria.accounting.immediately.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.ui.wb.WebMSHelper
import com.cytaria.accounting.immediately.util.JDRxUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil

import app.session.showToast

/**
 * des：注销页面
 */
class LogoutAccount1MSActivity : BaseMSActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_logount_account_1
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rlTitle = findViewById<RelativeLayout>(R.id.rl_title)
        // Pads the title bar by the status bar height before the dark-mode flag is applied.
        JDStatusBarUtil.setPaddingSmart(this, rlTitle)
        JDStatusBarUtil.darkMode(this, true)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //同意协议
        findViewById<LinearLayout>(R.id.ll_select_agree).setOnClickListener {
            // Reads the current state and writes its inverse, so a tap anywhere on the row flips
            // the box; the checked-change listener below then fires and applies the same style
            // again.
            val checked = findViewById<CheckBox>(R.id.cb_select_agree).isChecked
            if (checked) {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !checked
                findViewById<TextView>(R.id.tv_next).background = resources.getDrawable(R.drawable.shape_color_ebecf1)
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.color_666f80))
            } else {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !checked
                findViewById<TextView>(R.id.tv_next).background = resources.getDrawable(R.drawable.shape_color_456cfa)
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.color_white))
            }
        }

        // Handles taps on the checkbox itself, which bypass the row handler: the 456cfa drawable
        // with white text when ticked, otherwise the ebecf1 drawable with 666f80 text.
        findViewById<CheckBox>(R.id.cb_select_agree).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.tv_next).background = resources.getDrawable(R.drawable.shape_color_456cfa)
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.color_white))
            } else {
                findViewById<TextView>(R.id.tv_next).background = resources.getDrawable(R.drawable.shape_color_ebecf1)
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.color_666f80))
            }
        }

        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_next), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // The checkbox is read again on each click, so the gate always matches what is on
                // screen.
                val checked = findViewById<CheckBox>(R.id.cb_select_agree).isChecked
                if (checked) {
                    val intent = Intent(this@LogoutAccount1MSActivity, LogoutAccount2MSActivity::class.java)
                    // The request code 1000 is never compared in onActivityResult; only the result
                    // code decides what happens.
                    startActivityForResult(intent, 1000)

                } else {
                    showToast("请先阅读并同意注销协议")
                }
            }
        })

        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_agreement), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                WebMSHelper.showWeb(this@LogoutAccount1MSActivity, "https://h5.app.example/agreement/app/logoff.html", "注销协议", 3)
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including a back press from step two, which returns RESULT_CANCELED,
        // keeps this screen open so the user can try again.
        if(resultCode==1000){
            // Sends back this activity's own launch intent as the result data, not the data
            // received from step two.
            setResult(1000,intent);
            finish()
        }
    }


}
