package com.cytaria.accounting.immediately.api

/**
 * API 错误
 *
 * @property code Int
 * @property message String
 */
class MSApiException(var code: Int, override var message: String) : RuntimeException()
