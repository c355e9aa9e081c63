/*
 * Reports a null content type for each suggestion row; items[index] throws for an index outside
 * the list.
 */
package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.SearchSuggestItem

private class SuggestItemContentType(
    private val items: List<SearchSuggestItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
