/*
 * Handles the selection of a popular term by raising the pending-results-autofocus flag and then
 * asking the view model to search for that term.
 */
package com.bradavel.app.ui.screens.search

import androidx.compose.runtime.MutableState

internal class PopularSubmitHandler(
    private val viewModel: SearchViewModel,
    private val pendingResultsAutofocus: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(selected: String) {
        pendingResultsAutofocus.value = true
        viewModel.performSearch(selected)
    }
}
