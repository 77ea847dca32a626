package com.cytaria.accounting.immediately.util

import com.cytaria.accounting.immediately.bean.base.JDResultData
import java.io.IOException

/**
 * Runs call and turns any exception it throws into JDResultData.Error.
 */
suspend fun <T : Any> safeApiCall(
    call: suspend () -> JDResultData<T>,
    errorMessage: String = "网络请求失败"
): JDResultData<T> = try {
    call()
} catch (e: Exception) {
    JDResultData.Error(IOException(errorMessage + ": " + e.message, e))
}
