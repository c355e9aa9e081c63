/*
 * Clears the shared filter selection by setting it to null when invoked.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearFilterAction(private val selectedFilter: MutableState<FilterSelection?>) : () -> Unit {
    override fun invoke() {
        selectedFilter.value = null
    }
}
