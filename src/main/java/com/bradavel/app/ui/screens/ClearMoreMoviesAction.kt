/*
 * Clears the shared more-movies request by setting it to null when invoked.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearMoreMoviesAction(private val selectedMoreMovies: MutableState<MoreMoviesRequest?>) : () -> Unit {
    override fun invoke() {
        selectedMoreMovies.value = null
    }
}
