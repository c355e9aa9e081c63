package com.bradavel.app.ui.screens.details

/**
 * Ignores all six arguments, whatever the success flag, so nothing happens.
 */
private object TvMovieDetailScreenSelectionHandler : (String, String, String, Int?, Int?, Boolean) -> Unit {
    override fun invoke(
        episodeId: String, providerId: String, infoKey: String, movieId: Int?, tvId: Int?, success: Boolean,
    ) { }
}
