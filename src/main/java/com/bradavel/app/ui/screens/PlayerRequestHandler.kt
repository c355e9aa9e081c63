/*
 * Starts playback by building a player request from the chosen subject, title, season and episode,
 * then clears the shared selected-movie state so the details selection closes.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayerRequestHandler(
    private val movie: MovieDetailsRequest,
    private val activePlayerRequest: MutableState<PlayerRequest?>,
    private val selectedMovie: MutableState<MovieDetailsRequest?>
) : (String, String, String, Int?, Int?, Boolean) -> Unit {
    override fun invoke(
        sId: String,
        dPath: String,
        title: String,
        season: Int?,
        episode: Int?,
        isShow: Boolean
    ) {
        activePlayerRequest.value =
            PlayerRequest(
                subjectId = sId,
                detailPath = dPath,
                title = title,
                isSeries = isShow,
                coverUrl = movie.coverUrl,
                se = season,
                ep = episode
            )
        selectedMovie.value = null
    }
}
