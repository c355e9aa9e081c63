package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.bradavel.app.data.models.StreamVariant
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Switches playback to [variant] and closes the quality picker. The new url is loaded by the
 * screen's effect on currentUrl, which starts from 0, so the position read here is restored once
 * the new item is set, the same way a dub switch resumes.
 */
internal class SelectQualityAction(
    private val exoPlayer: ExoPlayer,
    private val variant: StreamVariant,
    private val coroutineScope: CoroutineScope,
    private val selectedStream: MutableState<StreamVariant?>,
    private val isQualityModalVisible: MutableState<Boolean>,
    private val currentUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val lastPos = exoPlayer.currentPosition
        val url = variant.proxyUrl?.takeIf { it.isNotBlank() }?.let { normalizeStreamUrl(it) }
        AppLogger.i(
            "PlayerQuality",
            "Quality selected ${variant.resolution ?: "unknown"} at ${formatTime(lastPos)} url=${url?.take(120)}",
            category = LogCategory.PLAYER,
        )
        isQualityModalVisible.value = false
        if (url == null) return
        selectedStream.value = variant
        currentUrl.value = url
        coroutineScope.launch {
            delay(800)
            exoPlayer.seekTo(lastPos)
        }
    }
}
