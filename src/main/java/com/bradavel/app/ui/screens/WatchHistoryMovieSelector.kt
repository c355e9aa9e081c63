/*
 * Opens details for a watch-history entry by copying its fields into a request in the shared
 * selected-movie state.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.bradavel.app.data.local.WatchHistoryItem

internal class WatchHistoryMovieSelector(
    private val selectedMovie: MutableState<MovieDetailsRequest?>
) : (WatchHistoryItem) -> Unit {
    override fun invoke(item: WatchHistoryItem) {
        // A null title becomes an empty string and a null detail path falls back to the subject
        // id.
        selectedMovie.value =
            MovieDetailsRequest(
                subjectId = item.subjectId,
                title = item.title.orEmpty(),
                coverUrl = item.image,
                detailPath = item.detailPath ?: item.subjectId
            )
    }
}
