/*
 * Maps a lazy-list index to the type of the operating item there; an index outside the list
 * throws.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.OperatingItem

internal class RowContentTypeLambda(
    private val items: List<OperatingItem>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? = items[index].type
}
