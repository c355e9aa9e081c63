/*
 * Wraps a four-argument movie click callback in a class and passes the id, title, image URL and
 * detail path through unchanged.
 */
package com.bradavel.app.ui.screens.search

private class MovieClickForwarder(
    private val onMovieClick: (String, String?, String?, String?) -> Unit,
) : (String, String?, String?, String?) -> Unit {
    override fun invoke(
        id: String,
        title: String?,
        imageUrl: String?,
        detailPath: String?,
    ) {
        onMovieClick(id, title, imageUrl, detailPath)
    }
}
