package com.cytaria.accounting.immediately.api

import app.session.CookieHolder
import okhttp3.OkHttpClient

class MSRetrofitClientMS(hostType: Int):MSBaseRetrofitClient() {

    /**
     * Created on first access, and the OkHttpClient is built then, not at construction.
     */
    val service: MSApiService by lazy {
        getService(MSApiService::class.java,hostType)
    }

    /**
     * Every client from this class uses the jar from CookieHolder.
     */
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieHolder.cookieJar)
    }

}
