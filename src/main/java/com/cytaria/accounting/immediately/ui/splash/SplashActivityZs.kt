/*
 * Gates app start behind an agreement dialog, a rate-limited permission flow and a timed hand-off
 * to MainActivityZs. initView fetches agreement URLs in the background, then either shows
 * MSAgreementDialog or goes straight to checkAndRequestPermission. The phone step chains into the
 * storage step through callbacks, and each permission route ends in next(), which schedules toHome
 * on mHandler. permissionDialog is shared across these steps so whichever callback runs can
 * dismiss it, and onDestroy clears mHandler so a pending hand-off cannot fire after the screen is
 * gone.
 */
package com.cytaria.accounting.immediately.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.api.MSRetrofitClientMS
import com.cytaria.accounting.immediately.api.NEW_URL
import com.cytaria.accounting.immediately.app.MSApplication
import com.cytaria.accounting.immediately.ui.MainActivityZs
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDChannelUtil
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import app.agreement.AgreementStore
import com.shared.base.common.dialog.PermissionDialog
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import u9b1au98b1.u8836u9c45u9f15.u8c9cu9b1au9dd9.u7ac8u7229_2
import u9dd9u9f98.u8c9cu9b1au9dd9.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72

class SplashActivityZs : BaseMSActivity() {

    /**
     * Holds whichever PermissionDialog was created most recently, so next() and the permission
     * callbacks can dismiss it.
     */
    var permissionDialog: PermissionDialog? = null

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val lastAskTime = JDMmkvUtil.getLong("permission")
        val now = Date().time
        // ask again at most once every 48 hours
        if (now - lastAskTime > 48 * 60 * 60 * 1000) {
            // Stamping the time first means the 48-hour window starts even if the user leaves
            // partway through the flow.
            JDMmkvUtil.set("permission", now)
            // The explanation dialog appears at most once while the stored flag stays true; the
            // flag is written at once, not when the dialog actually shows.
            if (!JDMmkvUtil.getBoolean("permissdialog_isShow")) {
                permissionDialog = PermissionDialog(this, "0")
                // Display is deferred 500 ms on the main looper, while the call below starts
                // immediately.
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    if (permissionDialog != null) {
                        permissionDialog!!.show()
                    }
                }, 500)
                JDMmkvUtil.set("permissdialog_isShow", true)
            }
            // Passes phonePermissions to 貜鬚鷙 and a u7ac8u7229_2 callback to 鱅爩鼕颱鬚鼕; that callback
            // closes the explanation dialog and moves to the storage step whatever its argument
            // holds.
            u9b1au9b1au9dd9u8c9cu7c72(this).貜鬚鷙(*phonePermissions).鱅爩鼕颱鬚鼕(u7ac8u7229_2 {
                if (permissionDialog != null) {
                    permissionDialog!!.dismiss()
                }
                checkAndRequestStoragePermission()
            })

        } else {
            next()
        }

    }


    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        // Same show-once pattern as the phone step, under its own flag and dialog type "1".
        if (!JDMmkvUtil.getBoolean("permissdialog_isShow1")) {
            permissionDialog = PermissionDialog(this, "1")
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                if (permissionDialog != null) {
                    permissionDialog!!.show()
                }
            }, 500)
            JDMmkvUtil.set("permissdialog_isShow1", true)
        }
        u9b1au9b1au9dd9u8c9cu7c72(this).貜鬚鷙(*storagePermissions).鱅爩鼕颱鬚鼕(u7ac8u7229_2 {
            if (permissionDialog != null) {
                permissionDialog!!.dismiss()
            }
            // Both branches call next(), so the value of it.鬚鬚鷙貜籲 does not change where the flow
            // goes.
            if (it.鬚鬚鷙貜籲) {//权限同意
                next()
            } else {
                next()
            }
        })
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_splash_zs
    }


    override fun initData() {
    }

    /**
     * Caches agreement links by protocolType: 1 privacy, 2 user, 7 SDK list, 8 detailed list;
     * items with other types, null items or null types are skipped.
     */
    private fun getAgreementList() {
        // Runs on the main dispatcher independently of the agreement dialog, so the URLs may be
        // stored before or after the user sees it.
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        coroutineScope.launch {
            try {
                // 创建API实例
                val agreementApi = MSRetrofitClientMS(NEW_URL)
                    .service

                val response = agreementApi.getAgreementConfig()
                // Only code 200 writes anything; on another code or an exception, previously
                // stored URLs stay as they were.
                if (response.code == 200) {
                    // 请求成功，获取到data列表，处理数据
                    val dataList = response.data
                    if (dataList != null) {
                        // A later item with the same protocolType overwrites an earlier one, so
                        // the last match in the list wins.
                        for (i in dataList) {
                            if (i != null) {
                                if (i!!.protocolType != null) {
                                    if (i!!.protocolType == 1) {
                                        JDMmkvUtil.set("privacy_agreement", i.protocolUrl)
                                    }
                                }
                            }
                            if (i != null) {
                                if (i!!.protocolType != null) {
                                    if (i!!.protocolType == 2) {
                                        JDMmkvUtil.set("user_agreement", i.protocolUrl)
                                    }
                                }
                            }
                            if (i != null) {
                                if (i!!.protocolType != null) {
                                    if (i!!.protocolType == 7) {
                                        JDMmkvUtil.set("sdk_list_agreement", i.protocolUrl)
                                    }
                                }
                            }
                            if (i != null) {
                                if (i!!.protocolType != null) {
                                    if (i!!.protocolType == 8) {
                                        JDMmkvUtil.set("detailed_list_agreement", i.protocolUrl)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // 请求异常时忽略
            }
        }
    }

    /**
     * Pre-initialises and then initialises the Umeng SDK with the channel from JDChannelUtil;
     * within this class it runs only from onAgree.
     */
    private fun initUM() {
        UMConfigure.preInit(
            MSApplication.CONTEXT,
            "YOUR_UMENG_APP_KEY", JDChannelUtil.getChannel(this)
        )

        // 初始化SDK
        UMConfigure.init(
            MSApplication.CONTEXT,
            "YOUR_UMENG_APP_KEY", JDChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
//切换页面纬度统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        //true 表示将子进程事件传输到主进程，false表示抛弃
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Started first so the network call overlaps the dialog or permission flow instead of
        // delaying it.
        getAgreementList()
        // Accepting stores the status, starts analytics and enters the permission flow; onDelay
        // closes the splash without navigating.
        if (!AgreementStore.getAgreementStatus()) {
            MSAgreementDialog.showAgreementDialog(
                this@SplashActivityZs,
                object : MSAgreementDialog.AgreementCallBack {
                    override fun onAgree() {
                        AgreementStore.setAgreementStatus(true)
                        initUM()
                        checkAndRequestPermission()
                    }

                    override fun onDelay() {
                        finish()
                    }
                })
        } else {
            checkAndRequestPermission()
        }
    }

    /**
     * Dismisses any remaining permission dialog, then runs mGoMainTask on mHandler after 4000 ms.
     */
    fun next() {
        if (permissionDialog != null) {
            permissionDialog!!.dismiss()
        }
        mHandler.postDelayed(mGoMainTask, 4000)
    }

    val mHandler = Handler()
    val mGoMainTask = Runnable { toHome() }
    override fun onDestroy() {
        super.onDestroy()
        // Removing all callbacks and messages cancels a pending mGoMainTask, so toHome never runs
        // for a destroyed splash.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Consuming back keeps the user on the splash until the hand-off; other keys get default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun toHome() {

        // FLAG_ACTIVITY_CLEAR_TOP together with finish() leaves MainActivityZs without the splash
        // beneath it; type 1 is passed as an extra.
        val intent = Intent(this@SplashActivityZs, MainActivityZs::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("type", 1)
        startActivity(intent)
        finish()
    }

    /**
     * Though declared after the methods, these arrays are initialised at construction, before
     * initView can use them.
     */
    val phonePermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE
    )

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )


}
