package com.bradavel.app.ui.screens.favorites

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.screens.home.SubjectCard

// Content of the favourites LazyRow: one fixed-size card per movie.
internal fun LazyListScope.movieRowContent(
    movies: List<Subject>,
    onMovieClick: (String, String?, String?, String?) -> Unit
) {
    // Movies without an id fall back to their hash code as the item key.
    items(movies.size, key = { movies[it].subjectId ?: movies[it].hashCode() }) { index ->
        val subject = movies[index]
        // Every item takes a 140x200 dp slot with the card pinned top-start, whatever size the
        // card itself draws.
        Box(modifier = Modifier.width(140.dp).height(200.dp), contentAlignment = Alignment.TopStart) {
            // The wrapper is rebuilt only when a different onMovieClick instance arrives, so
            // SubjectCard receives the same lambda across recompositions while the callback is
            // unchanged.
            val onClick = remember(onMovieClick) {
                { id: String, title: String?, imageUrl: String?, detailPath: String? ->
                    onMovieClick(id, title, imageUrl, detailPath)
                }
            }
            SubjectCard(subject, onClick)
        }
    }
}
