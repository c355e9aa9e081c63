package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FilterSelectionHandler(
    private val selectedFilter: MutableState<FilterSelection?>
) : (String, Int, String?) -> Unit {
    override fun invoke(title: String, index: Int, value: String?) {
        // Replaces any earlier filter; title, index and value are stored as passed.
        selectedFilter.value = FilterSelection(title, index, value)
    }
}
