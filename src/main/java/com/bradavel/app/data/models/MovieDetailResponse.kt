/*
 * Response envelope with a numeric code and a nullable MovieDetailData payload.
 */
package com.bradavel.app.data.models

data class MovieDetailResponse(
    val code: Int,
    val data: MovieDetailData?
)
