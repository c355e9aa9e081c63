/*
 * Renders one popular-search row as a SearchListItem, wiring D-pad focus to neighbouring rows, the
 * search input and the first result, and searching for the row's title when it is selected. The
 * lists and state are captured at construction, and the index passed in by the lazy list picks the
 * item.
 */
package com.bradavel.app.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.bradavel.app.data.models.PopularSearchItem

private class PopularItemContent(
    private val items: List<PopularSearchItem>,
    private val leftListFocusRequesters: List<FocusRequester>,
    private val searchInputFocusRequester: FocusRequester,
    private val hasResults: Boolean,
    private val firstResultFocusRequester: FocusRequester,
    private val viewModel: SearchViewModel,
    private val pendingResultsAutofocus: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        SearchListItem(
            title = items[index].title,
            icon = Icons.AutoMirrored.Filled.TrendingUp,
            index = index + 1,
            focusRequester = leftListFocusRequesters.getOrNull(index),
            upFocusRequester = if (index > 0) leftListFocusRequesters.getOrNull(index - 1) else searchInputFocusRequester,
            downFocusRequester = leftListFocusRequesters.getOrNull(index + 1),
            rightFocusRequester = if (hasResults) firstResultFocusRequester else null,
            onSelect = PopularSubmitHandler(viewModel, pendingResultsAutofocus),
        )
    }
}
