/*
 * Shows a static about screen: the back icon closes the activity, and initData pads the top bar
 * below the status bar, switches the status bar to dark mode, sets the title and shows the app
 * version prefixed with V.
 */
package com.cytaria.accounting.immediately.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDAppUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil

class AboutUsMSActivity : BaseMSActivity() {
    /**
     * Layout handed to the base activity; every lookup here expects iv_back, rl_top, tv_title and
     * tv_version to exist in it.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        //设置状态栏高度
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        JDStatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version text is V followed by the version name, so a version name of 1.2.0 is shown
        // as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + JDAppUtils.getAppVersionName()
    }

}
