/*
 * See-all handler that ignores the given title and subject list and does nothing.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Subject

internal object TvHomeScreenSeeAllClickLambda : (String, List<Subject>) -> Unit {
    override fun invoke(
        title: String,
        subjects: List<Subject>,
    ) = Unit
}
