package com.bradavel.app.ui.screens.details

/**
 * Accepts null url, providerId and episodeId; every call does nothing.
 */
private object TvMovieDetailScreenUrlHandler : (String, String?, String?, String?) -> Unit {
    override fun invoke(title: String, url: String?, providerId: String?, episodeId: String?) { }
}
