package com.cytaria.accounting.immediately.api

/**
 * 通用数据类
 *
 * @property code Int
 * @property message String
 * @property data T?
 */
data class MSApiResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData(): T? {
        if (code == 200) {
            return data
        } else {
            throw MSApiException(code, message)
        }
    }
}
