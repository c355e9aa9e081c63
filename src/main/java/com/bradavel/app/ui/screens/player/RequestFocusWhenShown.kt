/*
 * Moves focus to the given requester, but only when the controls-visible state is true at the
 * moment this runs.
 */
package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

internal class RequestFocusWhenShown(
    private val focusRequester: FocusRequester,
    private val showControls: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (showControls.value) {
      focusRequester.requestFocus()
    }
  }
}
