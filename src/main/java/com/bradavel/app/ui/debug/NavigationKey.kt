package com.bradavel.app.ui.debug

import androidx.compose.ui.input.key.Key

/**
 * Keys that move focus or seek playback. While an overlay covers the screen (the debug panel, or
 * an ad over the player) they are consumed so they don't act on what lies underneath.
 */
object NavigationKey {
    private val blockedKeys = setOf(
        Key.DirectionUp,
        Key.DirectionDown,
        Key.DirectionLeft,
        Key.DirectionRight,
        Key.MediaFastForward,
        Key.MediaRewind,
        Key.MediaSkipForward,
        Key.MediaSkipBackward,
        Key.MediaStepForward,
        Key.MediaStepBackward
    )

    // Callers check KeyEventType.KeyDown themselves, so key-up events never get here.
    fun shouldConsumeBlockedKey(key: Key, shouldBlockNavigation: Boolean): Boolean =
        shouldBlockNavigation && key in blockedKeys
}
