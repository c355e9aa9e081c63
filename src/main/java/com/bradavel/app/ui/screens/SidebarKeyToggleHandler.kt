/*
 * Flips the sidebar's forced-expanded flag when the menu key goes down and reports that event as
 * handled; every other key event returns false.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class SidebarKeyToggleHandler(
    private val isSidebarForcedExpanded: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent
        var handled = false
        // Only KeyDown is checked, so one menu press flips the flag once and its key-up does not
        // flip it back.
        if (event.type == KeyEventType.KeyDown && keyEvent.keyCode == android.view.KeyEvent.KEYCODE_MENU) {
            isSidebarForcedExpanded.value = !isSidebarForcedExpanded.value
            handled = true
        }
        return handled
    }
}
