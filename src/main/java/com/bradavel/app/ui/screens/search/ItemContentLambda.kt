/*
 * Draws one search-result grid cell for a given index as a composable lambda. It reads the Subject
 * at that index, hands the first-result focus requester only to index 0 and the first left-list
 * requester to every cell, and adapts the card's four-string click callback to call onMovieClick
 * with the subject and both requesters.
 */
package com.bradavel.app.ui.screens.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.bradavel.app.data.models.Subject

class ItemContentLambda(
    private val items: List<Subject>,
    private val firstResultFocusRequester: FocusRequester?,
    private val leftListFocusRequesters: List<FocusRequester>,
    private val onMovieClick: (Subject, FocusRequester?, FocusRequester?, Any?) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val movie = items[index]
        val rightFocusRequester = if (index == 0) firstResultFocusRequester else null
        // Null when the left list has no requesters.
        val leftFocusRequester = leftListFocusRequesters.firstOrNull()

        SearchSubjectCard(
            subject = movie,
            focusRequester = rightFocusRequester,
            leftFocusRequester = leftFocusRequester,
            onMovieClick = remember(onMovieClick) {
                { _: String, _: String?, _: String?, _: String? ->
                    onMovieClick(movie, rightFocusRequester, leftFocusRequester, null)
                }
            },
        )
    }
}
