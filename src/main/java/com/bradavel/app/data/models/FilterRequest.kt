/*
 * Bundles filter query values; the defaults request page 1 with 28 per page.
 */
package com.bradavel.app.data.models

data class FilterRequest(
    val page: Int = 1,
    val perPage: Int = 28,
    val channelId: Int = 1006,
    val genre: String? = null,
    val host: String = "moviebox.ph"
)
