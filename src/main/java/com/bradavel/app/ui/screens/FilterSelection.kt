/*
 * Value pairing a title and channel id with a genre string that may be null.
 */
package com.bradavel.app.ui.screens

data class FilterSelection(
    val title: String,
    val channelId: Int,
    val genre: String?,
)
