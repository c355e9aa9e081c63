/*
 * Pairs a required search title with a rank that may be null.
 */
package com.bradavel.app.data.models

data class PopularSearchItem(
    val title: String,
    val rank: Int?
)
