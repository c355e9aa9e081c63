/*
 * Identifies a movie to open by id; title, cover and path are optional.
 */
package com.bradavel.app.ui.screens

data class MovieDetailsRequest(
        val subjectId: String,
        val title: String? = null,
        val coverUrl: String? = null,
        val detailPath: String? = null
)
