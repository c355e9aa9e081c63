/*
 * Draws a see-more card whose click handler is a SubjectRowSeeMoreClick holding the callback,
 * title and subject list given here; a new handler is built on each composition.
 */
package com.bradavel.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bradavel.app.data.models.Subject

internal class SubjectRowSeeMoreItem(
    private val onSeeAllClick: (String, List<Subject>) -> Unit,
    private val title: String,
    private val subjects: List<Subject>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        SeeMoreCard(onClick = SubjectRowSeeMoreClick(onSeeAllClick = onSeeAllClick, title = title, subjects = subjects))
    }
}
