/*
 * Builds Retrofit service proxies over a freshly built OkHttp client. getService calls getClient,
 * which takes the header map from getCommonHeadParams, adds the interceptors and 15-second connect
 * and read timeouts, then passes the builder to the subclass's handleBuilder before building. So
 * every getService call gets its own client, with header values fixed at that moment.
 */
package com.cytaria.accounting.immediately.api

import android.annotation.SuppressLint

import com.cytaria.accounting.immediately.app.MSApplication
import com.cytaria.accounting.immediately.util.DeviceUtils
import com.cytaria.accounting.immediately.util.JDAppUtils
import com.cytaria.accounting.immediately.util.JDChannelUtil
import com.cytaria.accounting.immediately.util.SPUtils

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

abstract class MSBaseRetrofitClient {

    companion object {
        const val TIME_OUT = 15
    }

    /**
     * Interceptors run in the order added, so the common header interceptor sees each request
     * before the logging interceptors.
     */
    private fun getClient():OkHttpClient {
        val builder = OkHttpClient.Builder()
        //设置日志级别
        val interceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        val headerParams = getCommonHeadParams()
        val commonInterceptor = MSHttpCommonInterceptor(headerParams)
        builder.addInterceptor(commonInterceptor)
        builder.addInterceptor(interceptor)
        builder.addInterceptor(mLoggingInterceptor)
        builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Called last so a subclass can add to or override any setting above, such as a cookie
        // jar.
        handleBuilder(builder)
        return builder.build()
    }

    @SuppressLint("BinaryOperationInTimber")
    val mLoggingInterceptor = Interceptor { chain: Interceptor.Chain ->
        val request = chain.request()
        val t1 = System.nanoTime()
        val response = chain.proceed(chain.request())
        val t2 = System.nanoTime()
        val mediaType = response.body?.contentType()
        // A response body can be read only once, so its text is read here and a new body with the
        // same media type is put back for Retrofit's converter; a null body stays null.
        val content = response.body?.string()
        return@Interceptor response.newBuilder()
            .body(content?.toResponseBody(mediaType))
            .build()
    }


    /**
     * 获取请求头，子类可以定义自己的commonParams
     */
    open fun getCommonHeadParams():Map<String,Any> {
        // Values are taken when getClient runs, not per request; reqtime is that moment in
        // milliseconds and token is whatever SPUtils holds then.
        val heads = HashMap<String,Any>()
        val manufacturer: String = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        val time: Long = System.currentTimeMillis()
        // Dots are removed and the rest is parsed as a number, so "1.2.3" becomes 123; the version
        // name must hold only digits and dots.
        val apiAppVer = JDAppUtils.getAppVersionName().replace(".", "").toInt()
        heads["brand"] = manufacturer
        heads["reqtime"] = time
        heads["reqAppSource"] = "msjz"
        heads["appver"] = apiAppVer
        heads["reqimei"] = ""
        val token = SPUtils.getInstance().getString("token")
        heads["token"] = token
        heads["channel"] = JDChannelUtil.getChannel(MSApplication.CONTEXT)
        return heads
    }


    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    fun <S> getService(serviceClass: Class<S>,hostType:Int): S {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(getClient())
        retrofitBuilder.addConverterFactory(u8c9cu8c9cu7cf4u8836u9f15u8836u7cf4.u7cf4u9f15u8c9cu77e1u7c3e.u8836u9c45u9f15.u8836u9c45u9f15.竈爩())
        retrofitBuilder.baseUrl(getHost(hostType))
        return retrofitBuilder.build().create(serviceClass)
    }

}
