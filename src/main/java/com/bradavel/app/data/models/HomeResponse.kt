/*
 * Response envelope with a numeric code, optional message and optional HomeData.
 */
package com.bradavel.app.data.models

data class HomeResponse(
    val code: Int,
    val message: String?,
    val data: HomeData?
)
