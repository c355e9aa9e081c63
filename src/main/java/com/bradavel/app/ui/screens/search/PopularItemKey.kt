/*
 * Turns a list index into a lazy-list key by passing the index and the item at that index to the
 * supplied key function.
 */
package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.PopularSearchItem

private class PopularItemKey(
    private val key: (index: Int, PopularSearchItem) -> Any,
    private val items: List<PopularSearchItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
