/*
 * Each call stores a fresh MovieDetailsRequest in a shared Compose state, so anything reading that
 * state recomposes.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Because it implements the function type, an instance can be passed wherever a four-argument
 * callback is expected.
 */
private class SelectedMovieUpdater(
        private val selectedMovie: MutableState<MovieDetailsRequest?>
) : (String, String?, String?, String?) -> Unit {
    override fun invoke(id: String, title: String?, coverUrl: String?, detailPath: String?) {
        selectedMovie.value =
                MovieDetailsRequest(
                        subjectId = id,
                        title = title,
                        coverUrl = coverUrl,
                        detailPath = detailPath
                )
    }
}
