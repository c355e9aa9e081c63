/*
 * Turns an index into a key by passing both the index and its item to the given key function.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.OperatingItem

internal class RowIndexedKeyLambda(
    private val key: (Int, OperatingItem) -> Any,
    private val items: List<OperatingItem>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any = key(index, items[index])
}
