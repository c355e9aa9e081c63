/*
 * Bundles a section title with the list of subjects shown under it.
 */
package com.bradavel.app.ui.screens

import com.bradavel.app.data.models.Subject

data class MoreMoviesRequest(val title: String, val movies: List<Subject>)
