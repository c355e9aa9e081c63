/*
 * Gives every popular-search row a null content type; reading items[index] still throws for an
 * out-of-range index.
 */
package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.PopularSearchItem

private class PopularItemContentType(
    private val items: List<PopularSearchItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
