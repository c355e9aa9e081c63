/*
 * Describes one stream option by id, format, resolution, duration and proxy address.
 */
package com.bradavel.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * proxyUrl maps to the JSON key proxy_url, and every field may be null.
 */
data class StreamVariant(
    val id: String?,
    val format: String?,
    val resolution: String?,
    val duration: Long?,
    @SerializedName("proxy_url") val proxyUrl: String?
)
