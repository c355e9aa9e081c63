package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ReturnToHomeAction(private val selectedRoute: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Sets the route only; any selected movie or filter remains set.
        selectedRoute.value = "home"
    }
}
