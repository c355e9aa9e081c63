/*
 * Draws the subject at a lazy-list index as a SubjectCard and hands the movie-click callback
 * straight through; an index outside the list throws.
 */
package com.bradavel.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bradavel.app.data.models.Subject

internal class SubjectRowItemContent(
    private val items: List<Subject>,
    private val onMovieClick: (String, String?, String?, String?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        SubjectCard(subject = items[index], onMovieClick = onMovieClick)
    }
}
