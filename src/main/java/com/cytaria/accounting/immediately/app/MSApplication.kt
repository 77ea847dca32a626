/*
 * Application class that sets the global CONTEXT in every process but runs the rest of its setup
 * only in the main process. onCreate reads the process name from /proc/self/cmdline and returns
 * early unless it equals PROCESSNAME. Otherwise it starts Koin, MMKV and the notification,
 * registers for activity callbacks and stores the channel. Umeng runs only after the agreement is
 * accepted.
 */
package com.cytaria.accounting.immediately.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.multidex.MultiDex

import app.agreement.AgreementStore
import com.cytaria.accounting.immediately.service.JDFrontNotify
import com.cytaria.accounting.immediately.util.JDChannelUtil
import com.cytaria.accounting.immediately.util.JDMmkvUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import kotlin.properties.Delegates

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class MSApplication : Application(),
    Application.ActivityLifecycleCallbacks {

    /**
     * Other processes of the app report a different name and skip most of onCreate.
     */
    val PROCESSNAME = "com.cytaria.accounting.immediately"

    private fun getProcessName(context: Context?): String? {
        try {
            val reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            var processName = reader.use { it.readLine() }
            var beginIndex = 0
            var endIndex = processName.length - 1
            var start = false
            // The loop skips leading characters at or below space until a visible one sets start,
            // then moves endIndex back past trailing ones such as NUL. For "abc\0\0", beginIndex
            // stays 0, endIndex goes from 4 to 2, and the result is "abc". The range is fixed on
            // entry, so lowering endIndex does not shorten the loop.
            for (index in beginIndex..endIndex) {
                val char = processName[if (start) endIndex else index]
                if (char.code <= ' '.code) {
                    if (!start) {
                        beginIndex = index + 1
                        continue
                    } else {
                        --endIndex
                    }
                } else {
                    if (!start) {
                        beginIndex = index
                        start = true
                        continue
                    } else {
                        break
                    }
                }
            }
            processName = processName.subSequence(beginIndex, endIndex + 1).toString()
            return processName
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // A null name never equals PROCESSNAME, so onCreate stops right after setting CONTEXT.
        return null
    }


    override fun onCreate() {
        super.onCreate()
        // Set before the process check so that code in every process can read it.
        CONTEXT = applicationContext
        if (!TextUtils.equals(PROCESSNAME, getProcessName(this))){
            return
        }

        startKoin {
            //打印日志 (ERROR: Koin 2.2's INFO level times module loading with a Duration call that
            // the Kotlin 2 standard library no longer has, and would throw NoSuchMethodError)
            androidLogger(Level.ERROR)
            //上下文
            androidContext(this@MSApplication)
            //模块
            modules(appModule)
        }

        MMKV.initialize(this)
        JDFrontNotify.showNotification(this)

        registerActivityLifecycleCallbacks(this)

        initJLConfig()
        // preInit must come before init; both run only once AgreementStore reports the agreement
        // accepted.
        if (AgreementStore.getAgreementStatus()){
            UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", JDChannelUtil.getChannel(this))
            UMConfigure.init(this, "YOUR_UMENG_APPKEY"
                , JDChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            UMConfigure.setProcessEvent(true)//支持多进程打点
        }
    }

    private fun initJLConfig() {
        JDMmkvUtil.set("dst_chl", JDChannelUtil.getChannel(this))
    }


    companion object {
        /**
         * Reading it before onCreate assigns it throws IllegalStateException.
         */
        var CONTEXT: Context by Delegates.notNull()
    }
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    private fun setDstActivityStk(activity: Activity) {}

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Done here, before onCreate, so classes in secondary dex files can load on older Android
        // versions.
        MultiDex.install(base)
    }
}
