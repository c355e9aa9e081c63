/*
 * Genre-click handler that ignores the title, channel id and genre and does nothing.
 */
package com.bradavel.app.ui.screens.home

internal object TvHomeScreenGenreClickLambda : (String, Int, String?) -> Unit {
    override fun invoke(
        title: String,
        channelId: Int,
        genre: String?,
    ) = Unit
}
