/*
 * Requires only a keyword: page defaults to the string "1", perPage to 28 and subjectType to 0,
 * and each may also be set to null.
 */
package com.bradavel.app.data.models

data class SearchRequest(
    val keyword: String,
    val page: String? = "1",
    val perPage: Int? = 28,
    val subjectType: Int? = 0
)
