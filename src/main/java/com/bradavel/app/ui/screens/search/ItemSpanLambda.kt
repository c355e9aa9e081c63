/*
 * Adapts a span function needing the Subject into the grid's (scope, index) shape, reading the
 * Subject from items at that index on each call.
 */
package com.bradavel.app.ui.screens.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.bradavel.app.data.models.Subject

class ItemSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, Subject) -> GridItemSpan,
    private val items: List<Subject>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
