/*
 * Wraps the list of ads read from the JSON key ads.
 */
package com.bradavel.app.data.models

import com.google.gson.annotations.SerializedName

data class AdResponse(
    @SerializedName("ads") val ads: List<Ad>
)
