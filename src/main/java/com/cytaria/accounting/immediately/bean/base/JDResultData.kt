package com.cytaria.accounting.immediately.bean.base

/**
 * The outcome of a repository call: the answer's data, or the exception that ended it.
 */
sealed class JDResultData<out T : Any> {

    data class Success<out T : Any>(val data: T?) : JDResultData<T>()

    data class Error(val exception: Exception) : JDResultData<Nothing>()
}
