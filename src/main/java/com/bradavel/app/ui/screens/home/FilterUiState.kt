/*
 * Holds the filtered list's state: loading, loaded subjects with a more-pages flag, or an error.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Subject

sealed class FilterUiState {
    object Loading : FilterUiState()
    data class Success(val items: List<Subject>, val hasMore: Boolean) : FilterUiState()
    data class Error(val message: String) : FilterUiState()
}
