/*
 * Holds one banner entry whose image stays raw JSON, read lazily by two helpers.
 */
package com.bradavel.app.data.models

import com.google.gson.JsonElement

data class BannerItem(
    val subjectId: String?,
    val title: String?,
    val image: JsonElement?,
    val subject: Subject?,
    val ad: Ad? = null
) {
    /**
     * Recomputed from image on every access; nothing is cached.
     */
    val imageUrl: String?
        get() = parseStringOrUrl(image)

    val blurHash: String?
        get() = parseObjectValue(image, "blurHash")
}
