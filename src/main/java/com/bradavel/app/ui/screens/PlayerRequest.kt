/*
 * Carries what playback needs; coverUrl, se and ep default to null when omitted.
 */
package com.bradavel.app.ui.screens

data class PlayerRequest(
        val subjectId: String,
        val detailPath: String,
        val title: String,
        val isSeries: Boolean,
        val coverUrl: String? = null,
        val se: Int? = null,
        val ep: Int? = null
)
