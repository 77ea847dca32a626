package com.cytaria.accounting.immediately.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts every entry of headerParams on each request as a header (value toString()), replacing a
 * header of the same name.
 */
class MSHttpCommonInterceptor(private val headerParams: Map<String, Any>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((key, value) in headerParams) {
            builder.header(key, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
