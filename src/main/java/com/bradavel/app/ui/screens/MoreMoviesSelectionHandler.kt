/*
 * Wraps a section title and its movie list into a request held in the shared more-movies state,
 * replacing any earlier request.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.bradavel.app.data.models.Subject

internal class MoreMoviesSelectionHandler(
    private val selectedMoreMovies: MutableState<MoreMoviesRequest?>
) : (String, List<Subject>) -> Unit {
    override fun invoke(title: String, movies: List<Subject>) {
        selectedMoreMovies.value = MoreMoviesRequest(title, movies)
    }
}
