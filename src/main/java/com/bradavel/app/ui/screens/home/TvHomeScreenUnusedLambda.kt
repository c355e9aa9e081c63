/*
 * Movie-click handler that takes a subject id, title, image URL and detail path and does nothing.
 */
package com.bradavel.app.ui.screens.home

internal object TvHomeScreenUnusedLambda : (String, String?, String?, String?) -> Unit {
    override fun invoke(
        subjectId: String,
        title: String?,
        imageUrl: String?,
        detailPath: String?,
    ) = Unit
}
