/*
 * Turns a per-item content-type function into an index lookup over items, applying contentType to
 * the item at that index.
 */
package com.bradavel.app.ui.screens.details

private class TvMovieDetailScreenContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
