/*
 * Turns a per-item key function into an index lookup, computing the key for the item at that
 * index.
 */
package com.bradavel.app.ui.screens.details

private class TvMovieDetailScreenKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
