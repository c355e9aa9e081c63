/*
 * Hides both the dub and the quality modals in one call by setting their shared visibility states
 * to false.
 */
package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableState

internal class CloseModalsAction(
    private val isDubModalVisible: MutableState<Boolean>,
    private val isQualityModalVisible: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    isDubModalVisible.value = false
    isQualityModalVisible.value = false
  }
}
