/*
 * Zero-argument action that does nothing, usable wherever () -> Unit is required.
 */
package com.bradavel.app.ui.screens.player

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
