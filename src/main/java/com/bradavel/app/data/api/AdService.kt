package com.bradavel.app.data.api

import android.content.Context
import com.bradavel.app.R
import com.bradavel.app.data.models.Ad
import com.bradavel.app.data.models.AdResponse
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

object AdService {
    internal interface AdApi {
        @GET("ads")
        suspend fun getAds(): AdResponse
    }

    private var api: AdApi? = null
    private var apiBaseUrl: String? = null

    /**
     * Ads are optional decoration: any failure gives an empty list so the home feed and the player
     * carry on without them.
     */
    suspend fun getAds(context: Context): List<Ad> {
        return try {
            // Gson leaves ads null when the server sends no "ads" key.
            adApi(context).getAds().ads.orEmpty()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.w("AdService", "getAds failed: ${e.message}", e, LogCategory.API)
            emptyList()
        }
    }

    // Reads the same address setting as ApiClient, so ads work even before ApiClient.init.
    @Synchronized
    private fun adApi(context: Context): AdApi {
        val baseUrl = context.getString(R.string.api_base_url)
        api?.let { if (baseUrl == apiBaseUrl) return it }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(ApiClient.httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AdApi::class.java)
            .also {
                api = it
                apiBaseUrl = baseUrl
            }
    }
}
