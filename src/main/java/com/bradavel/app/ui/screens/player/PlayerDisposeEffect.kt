/*
 * Runs when the player's disposable effect leaves composition. It turns off keep-screen-on, saves
 * watch progress, then releases both the main and the ad player. Subject, season, episode, detail
 * path, dubs and duration are read through the shared MutableState holders at dispose time, so the
 * saved history reflects whatever was current at that moment rather than when the effect was
 * created.
 */
package com.bradavel.app.ui.screens.player

import android.content.Context
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.local.WatchHistoryItem
import com.bradavel.app.data.models.Dub
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

internal class PlayerDisposeEffect(
    private val view: View,
    private val exoPlayer: ExoPlayer,
    private val context: Context,
    private val title: String,
    private val coverUrl: String,
    private val adPlayer: ExoPlayer,
    private val durationState: MutableState<Long>,
    private val currentSubjectIdState: MutableState<String>,
    private val currentSeState: MutableState<Int?>,
    private val currentEpState: MutableState<Int?>,
    private val currentDetailPathState: MutableState<String?>,
    private val dubsState: MutableState<List<Dub>>,
) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
        // The position is read before the players are released further down.
        val finalPos = exoPlayer.currentPosition
        // History is saved only when a positive duration is known and playback passed 5 seconds;
        // for example, position 4000 ms saves nothing, while 6000 ms saves.
        if (durationState.value > 0 && finalPos > 5000) {
            AppLogger.i(
                "PlayerHistory",
                "Saving watch history subjectId=${currentSubjectIdState.value} se=${currentSeState.value} ep=${currentEpState.value}",
                LogCategory.HOME,
            )
            val history = WatchHistoryItem(
                currentSubjectIdState.value,
                finalPos,
                durationState.value,
                currentSeState.value ?: 0,
                currentEpState.value ?: 0,
                title,
                coverUrl,
                currentDetailPathState.value,
                dubsState.value,
            )
            PlayerHistoryStore.updateProgress(context, history)
        }
        // Both players are released whether or not history was saved.
        exoPlayer.release()
        adPlayer.release()
    }
}
