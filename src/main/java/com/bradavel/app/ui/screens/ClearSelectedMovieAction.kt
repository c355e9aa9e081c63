/*
 * Clears the shared selected-movie request by setting it to null when invoked.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSelectedMovieAction(private val selectedMovie: MutableState<MovieDetailsRequest?>) : () -> Unit {
    override fun invoke() {
        selectedMovie.value = null
    }
}
