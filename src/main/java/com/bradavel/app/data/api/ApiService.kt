package com.bradavel.app.data.api

import com.bradavel.app.data.models.FilterRequest
import com.bradavel.app.data.models.HomeResponse
import com.bradavel.app.data.models.MovieDetailResponse
import com.bradavel.app.data.models.PopularSearchResponse
import com.bradavel.app.data.models.RecommendationResponse
import com.bradavel.app.data.models.SearchRequest
import com.bradavel.app.data.models.SearchResponse
import com.bradavel.app.data.models.SearchSuggestResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every answer carries a code; 0 means success, anything else is the server's error code.
 */
interface ApiService {
    @GET("home")
    suspend fun getHomeData(): HomeResponse

    /**
     * Takes a detailed path or a subject id. A query rather than a path segment, because callers
     * may hand over null, which Retrofit then leaves out.
     */
    @GET("subject/detail")
    suspend fun getMovieDetails(@Query("detailPath") detailPath: String?): MovieDetailResponse

    @GET("subject/recommend")
    suspend fun getMovieRecommendations(@Query("subjectId") subjectId: String): RecommendationResponse

    @POST("subject/filter")
    suspend fun getFilteredSubjects(@Body request: FilterRequest): SearchResponse

    @GET("search/everyone-searching")
    suspend fun getEveryoneSearching(): PopularSearchResponse

    @POST("search/suggest")
    suspend fun getSearchSuggest(@Body request: SearchRequest): SearchSuggestResponse

    @POST("search")
    suspend fun performSearch(@Body request: SearchRequest): SearchResponse
}
