/*
 * Describes one ad read from JSON; Gson maps the snake_case keys to these fields through
 * SerializedName, and only id and title are declared non-null.
 */
package com.bradavel.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Nullable fields are left null when their key is missing from the JSON.
 */
data class Ad(
    val id: String,
    val title: String,
    @SerializedName("short_description") val shortDescription: String?,
    @SerializedName("long_description") val longDescription: String?,
    val category: String?,
    @SerializedName("button_text") val buttonText: String?,
    val rating: Int?,
    val price: String?,
    val currency: String?,
    @SerializedName("ad_icon_url") val adIconUrl: String?,
    @SerializedName("ad_main_image_url") val adMainImageUrl: String?,
    @SerializedName("ad_banner_url") val adBannerUrl: String?,
    @SerializedName("ad_video_url") val adVideoUrl: String?,
    @SerializedName("redirect_url") val redirectUrl: String?,
    val target: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("created_at") val createdAt: String?
)
