package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Subject

/**
 * Click of a row's "see more" card: hands the row's title and all of its subjects to onSeeAllClick,
 * so the full list can open on its own screen.
 */
internal class SubjectRowSeeMoreClick(
    private val onSeeAllClick: (String, List<Subject>) -> Unit,
    private val title: String,
    private val subjects: List<Subject>,
) : () -> Unit {
    override fun invoke() {
        onSeeAllClick(title, subjects)
    }
}
