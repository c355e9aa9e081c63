package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.Subject

class ItemContentTypeLambda(
    private val items: List<Subject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        // Null for every index, so all items share one content type.
        return null
    }
}
