/*
 * Seeks playback ten seconds back as a callback that takes no arguments. It hands all of the
 * shared player, position, seek-stacking and feedback states to seekBy, with a fixed delta of
 * -10000 ms.
 */
package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import kotlinx.coroutines.CoroutineScope

internal class SeekBackAction(
    private val exoPlayer: ExoPlayer,
    private val coroutineScope: CoroutineScope,
    private val duration: MutableState<Long>,
    private val lastSeekDirection: MutableState<Int?>,
    private val lastSeekAtMs: MutableState<Long>,
    private val seekStackMs: MutableState<Long>,
    private val position: MutableState<Long>,
    private val showControls: MutableState<Boolean>,
    private val seekFeedbackText: MutableState<String?>,
    private val seekFeedbackNonce: MutableIntState
) : () -> Unit {
  override fun invoke() {
    // The state holders are captured once when the action is built, so each invocation passes the
    // same instances. Values written during one press, such as the last direction, the time of the
    // last seek or the stacked amount, are therefore what the next press passes on.
    seekBy(
        exoPlayer = exoPlayer,
        coroutineScope = coroutineScope,
        duration = duration,
        lastSeekDirection = lastSeekDirection,
        lastSeekAtMs = lastSeekAtMs,
        seekStackMs = seekStackMs,
        position = position,
        showControls = showControls,
        seekFeedbackText = seekFeedbackText,
        seekFeedbackNonce = seekFeedbackNonce,
        deltaMs = -10000L)
  }
}
