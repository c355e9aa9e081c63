/*
 * Toggles playback based on the shared isPlaying state, pausing the player when it is true and
 * starting it otherwise; the state is only read here, never written.
 */
package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlayPauseAction(
    private val exoPlayer: ExoPlayer,
    private val isPlaying: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    if (isPlaying.value) {
      exoPlayer.pause()
    } else {
      exoPlayer.play()
    }
  }
}
