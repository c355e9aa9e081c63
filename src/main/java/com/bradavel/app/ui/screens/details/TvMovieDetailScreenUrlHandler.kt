package com.bradavel.app.ui.screens.details

/**
 * Accepts null title, coverUrl and detailPath; every call does nothing.
 */
private object TvMovieDetailScreenUrlHandler : (String, String?, String?, String?) -> Unit {
    override fun invoke(subjectId: String, title: String?, coverUrl: String?, detailPath: String?) { }
}
