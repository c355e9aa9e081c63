/*
 * Turns an (index, Subject) key function into an index-only one by reading items[index].
 */
package com.bradavel.app.ui.screens.search

import com.bradavel.app.data.models.Subject

class ItemKeyLambda(
    private val key: (Int, Subject) -> Any,
    private val items: List<Subject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
