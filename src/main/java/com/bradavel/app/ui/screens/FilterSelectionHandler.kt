package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FilterSelectionHandler(
    private val selectedFilter: MutableState<FilterSelection?>
) : (String, Int, String?) -> Unit {
    override fun invoke(title: String, channelId: Int, genre: String?) {
        // Replaces any earlier filter; title, channelId and genre are stored as passed.
        selectedFilter.value = FilterSelection(title, channelId, genre)
    }
}
