/*
 * Models a listed title whose image and cover stay raw JSON elements, read on demand through
 * parsing helpers.
 */
package com.bradavel.app.data.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Gson accepts detailPath for detailed_path, and dubs defaults to null.
 */
data class Subject(
    val subjectId: String?,
    val title: String?,
    val image: JsonElement?,
    val cover: JsonElement?,
    val imdbRatingValue: String?,
    val genre: String?,
    val description: String?,
    val subjectType: Int?,
    val releaseDate: String?,
    val duration: Int?,
    @SerializedName(value = "detailed_path", alternate = ["detailPath"])
    val detailed_path: String?,
    val dubs: List<Dub>? = null
) {
    /**
     * Recomputed on each access: image is tried first, and cover only when that yields null.
     */
    val imageUrl: String? get() {
        return parseStringOrUrl(image) ?: parseStringOrUrl(cover)
    }

    /**
     * Reads the blurHash key from image, falling back to cover when image gives null.
     */
    fun getBlurHash(): String? {
        return parseObjectValue(image, "blurHash") ?: parseObjectValue(cover, "blurHash")
    }
}
