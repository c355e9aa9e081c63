package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Subject

/**
 * See-all handler that ignores the title and subjects and does nothing.
 */
internal object TvHomeScreenSeeAllClickLambda : (String, List<Subject>) -> Unit {
    override fun invoke(
        p1: String,
        p2: List<Subject>,
    ) = Unit
}
