package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Callback for the stream URL resolved after a dub switch.
 * Stores the new URL and seeks to [lastPos] after a short delay.
 */
internal class DubSwitchCallback(
    private val lastPos: Long,
    private val coroutineScope: CoroutineScope,
    private val currentUrlState: MutableState<String?>,
    private val exoPlayer: ExoPlayer,
) : (String?) -> Unit {
    override fun invoke(url: String?) {
        AppLogger.i(
            "PlayerDubs",
            "Dub switch stream CALLBACK url=${url?.take(120) ?: "null"} — will seek to ${formatTime(lastPos)} in 800ms",
            category = LogCategory.PLAYER,
        )
        // A null url is stored as it is, and the seek is still scheduled.
        currentUrlState.value = url
        // The job is not kept or cancelled, so quick repeated switches each seek 800 ms later to
        // their own lastPos.
        coroutineScope.launch {
            delay(800)
            AppLogger.d("PlayerDubs", "Post-dub-switch seekTo ${formatTime(lastPos)}", category = LogCategory.PLAYER)
            exoPlayer.seekTo(lastPos)
        }
    }
}
