/*
 * Holds the home state: loading, a loaded list of OperatingItem entries, or an error message.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.OperatingItem

sealed class HomeUiState {
    object Loading : HomeUiState()
    data class Success(val operatingList: List<OperatingItem>) : HomeUiState()
    data class Error(val message: String) : HomeUiState()
}
