package com.bradavel.app.ui.screens.details

/**
 * Ignores all six arguments, whatever the series flag, so nothing happens.
 */
private object TvMovieDetailScreenSelectionHandler : (String, String, String, Int?, Int?, Boolean) -> Unit {
    override fun invoke(
        subjectId: String, detailPath: String, title: String, season: Int?, episode: Int?, isSeries: Boolean,
    ) { }
}
