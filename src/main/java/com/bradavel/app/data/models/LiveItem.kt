/*
 * Pairs a match id with a content string; both are nullable.
 */
package com.bradavel.app.data.models

data class LiveItem(
    val matchId: String?,
    val content: String?
)
