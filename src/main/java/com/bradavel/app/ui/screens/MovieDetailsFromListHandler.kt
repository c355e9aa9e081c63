/*
 * Turns a list entry's id, title, image and detail path into a details request in the shared
 * selected-movie state; nullable values pass through unchanged.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MovieDetailsFromListHandler(
    private val selectedMovie: MutableState<MovieDetailsRequest?>
) : (String, String?, String?, String?) -> Unit {
    override fun invoke(id: String, title: String?, image: String?, detailPath: String?) {
        selectedMovie.value = MovieDetailsRequest(id, title, image, detailPath)
    }
}
