/*
 * Describes one dub by language name, subject id and detail path, with an optional original flag;
 * Gson also accepts the camelCase key variants.
 */
package com.bradavel.app.data.models

import com.google.gson.annotations.SerializedName

data class Dub(
    val lanName: String?,
    @SerializedName(value = "subject_id", alternate = ["subjectId"])
    val subjectId: String?,
    @SerializedName(value = "detailed_path", alternate = ["detailedPath", "detailPath"])
    val detailPath: String?,
    val original: Boolean? = false
)
