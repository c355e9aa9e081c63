/*
 * Maps a lazy-list index to a key by giving the index and its suggestion item to the supplied key
 * function.
 */
package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.SearchSuggestItem

private class SuggestItemKey(
    private val key: (index: Int, SearchSuggestItem) -> Any,
    private val items: List<SearchSuggestItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
