/*
 * Carries a path, subject id and optional se and ep values for a stream request.
 */
package com.bradavel.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Gson accepts detailPath as an alternate key when reading detailed_path.
 */
data class StreamRequest(
    @SerializedName(value = "detailed_path", alternate = ["detailPath"])
    val detailed_path: String,
    val subject_id: String,
    val se: Int? = null,
    val ep: Int? = null,
)
