/*
 * Shows whether the app's notifications are on and, when they are not, sends the user to the
 * system notification settings. initView sets the label and enabled state of tv_go once. onResume
 * then calls refreshStatus, which computes the same state again, so the button is brought up to
 * date after the user returns from the settings screen. Tapping tv_go opens settings only while
 * something is off. On API 26 and above, both the app-wide switch and the channel "Notifa" count;
 * below that, only the app-wide switch does.
 */
package com.cytaria.accounting.immediately.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDNotificationsUtils
import com.cytaria.accounting.immediately.util.JDStatusBarUtil
import u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u9dd9u9f98.u8836u9c45u9f15.貜齇蠶癵鼕蠶籲龘

class HowSetMSActivity : BaseMSActivity() {
    /**
     * These values are cached from the last check. notificationChannelEnabled is only assigned on
     * API 26 and above, so below that it stays false and is never read.
     */
    var notificationEnabled = false
    var notificationChannelEnabled = false
    val REQUEST_NOTIFA = 1

    private fun openNotificationSettings(){
        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (!notificationEnabled || !notificationChannelEnabled){
                val localIntent = Intent()
                // The API 26 settings action opens the notification page of the package given in
                // EXTRA_APP_PACKAGE.
                localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(localIntent,REQUEST_NOTIFA)
            }
        }else{
            if (!notificationEnabled){
                val localIntent = Intent();
                //直接跳转到应用通知设置的代码：
                localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS";
                localIntent.putExtra("app_package", packageName);
                localIntent.putExtra("app_uid", applicationInfo.uid);
                startActivityForResult(localIntent,REQUEST_NOTIFA)
            }
        }

    }

    /**
     * Updates the label and, as initView does, enables the button only while something is off.
     */
    private fun refreshStatus() {
        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (!notificationEnabled || !notificationChannelEnabled){
                findViewById<TextView>(R.id.tv_go).text = "去开启"
            }else{
                findViewById<TextView>(R.id.tv_go).text = "已开启"
            }
        }else{
            try {
                if (!notificationEnabled){
                    findViewById<TextView>(R.id.tv_go).text = "去开启"
                }else{
                    findViewById<TextView>(R.id.tv_go).text = "已开启"
                }
            }catch (e: Exception){

            }

        }
        // Enabled state follows from the label text. For example, on API 26 with app notifications
        // on but the channel off, the label is "去开启", so the button is enabled. Changing either
        // label string without changing this comparison would break the link.
        findViewById<TextView>(R.id.tv_go).isEnabled = findViewById<TextView>(R.id.tv_go).text == "去开启"
    }

    override fun setLayoutId(): Int = R.layout.activity_msdown_mine

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (!notificationEnabled || !notificationChannelEnabled){
                findViewById<TextView>(R.id.tv_go).text = "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }else{
                findViewById<TextView>(R.id.tv_go).text = "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            }
        }else{
            if (!notificationEnabled){
                findViewById<TextView>(R.id.tv_go).text = "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }else{
                findViewById<TextView>(R.id.tv_go).text = "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            }
        }

    }

    override fun initData() {
        // iv_back and tv_go are passed to 貜齇蠶癵鼕蠶籲龘 with lambdas that call finish() and
        // openNotificationSettings().
        貜齇蠶癵鼕蠶籲龘(findViewById<ImageView>(R.id.iv_back)) {
            finish()
        }
        貜齇蠶癵鼕蠶籲龘(findViewById<TextView>(R.id.tv_go)){
            openNotificationSettings()
        }
    }

    /**
     * This runs on first display right after initView, and again on return from the settings
     * screen, so a change made there is reflected in tv_go.
     */
    override fun onResume() {
        super.onResume()
        refreshStatus()
    }
}
