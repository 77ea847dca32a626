package com.cytaria.accounting.immediately.util

import com.cytaria.accounting.immediately.app.MSApplication

object JDAppUtils {

    /**
     * The versionName of the installed package, "" when it has none.
     */
    fun getAppVersionName(): String {
        val context = MSApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
