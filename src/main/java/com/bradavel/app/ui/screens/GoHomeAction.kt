/*
 * Sets the shared route state to the "home" route string when invoked.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class GoHomeAction(private val selectedRoute: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedRoute.value = "home"
    }
}
