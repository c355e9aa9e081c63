package com.bradavel.app.data.api

import android.content.Context
import com.bradavel.app.R
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Set by init. Reading it earlier throws, which the callers' catch blocks report as an error.
     */
    lateinit var service: ApiService
        private set

    internal val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The server address is a setting (R.string.api_base_url), so the app and the tests reach the
     * same server. Calling init again rebuilds the service from the current setting.
     */
    fun init(context: Context) {
        val baseUrl = context.getString(R.string.api_base_url)
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        AppLogger.i("ApiClient", "API client ready baseUrl=$baseUrl", LogCategory.API)
    }
}
