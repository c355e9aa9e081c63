/*
 * Unit-tests the player screen's top-level helpers under Robolectric without drawing any UI.
 * Covered are resolution parsing and the highest-quality choice, time formatting, the seekBy
 * helper that stacks quick presses, and the save PlayerDisposeEffect makes on leaving. seekBy and
 * the dispose effect take their state as separate mutable states, so the tests create those states
 * and read them back after each call. Time moves only when the main looper is idled for set spans,
 * and the Dispatchers.Main scope runs on that looper.
 */
package com.bradavel.app.ui.screens.player

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.models.Dub
import com.bradavel.app.data.models.StreamVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class PlayerRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The resolution string goes in the first and third places, and the url is derived from it, so
     * results can be told apart by resolution.
     */
    private fun variant(resolution: String?) = StreamVariant(resolution, null, resolution, null, "u/$resolution")

    @Test
    fun highestQualityIgnoresUnparsableResolutions() {
        assertEquals(1080, resolutionToInt("1080"))
        assertEquals(720, resolutionToInt(" 720p"))
        // Only digits, optionally padded and with a trailing p, parse. 1080i, 4K, HD, a lone p,
        // blank and null all give null.
        listOf(null, "", "HD", "4K", "1080i", "p").forEach { assertNull(it, resolutionToInt(it)) }

        // The highest parseable value wins: 1080 beats 720 and 480 regardless of its position.
        assertEquals("1080", chooseHighestQuality(listOf("HD", null, "720", "1080", "480").map(::variant))?.resolution)
        // Unparsable ones sort last, in the order they came.
        assertEquals("480", chooseHighestQuality(listOf("HD", "480", null).map(::variant))?.resolution)
        // With no parseable entry, the first one listed is chosen.
        assertEquals("HD", chooseHighestQuality(listOf("HD", null).map(::variant))?.resolution)
        // An empty list gives null.
        assertNull(chooseHighestQuality(emptyList()))
    }

    @Test
    fun formatTimeUsesHoursOnlyFromOneHour() {
        // Negative times are clamped to 0:00.
        assertEquals("0:00", formatTime(-5_000))
        // 9 999 ms shows as 0:09, so partial seconds are dropped rather than rounded.
        assertEquals("0:09", formatTime(9_999))
        assertEquals("59:59", formatTime(3_599_000))
        assertEquals("1:00:00", formatTime(3_600_000))
        // The hour field appears from exactly 3 600 000 ms. 7 384 000 ms is 2 h 3 min 4 s.
        assertEquals("2:03:04", formatTime(7_384_000))
    }

    @Test
    fun seekByStacksQuickPressesInOneDirectionAndClamps() {
        // A real ExoPlayer is used so seekTo and currentPosition can be checked. It is released at
        // the end.
        val player = ExoPlayer.Builder(context).build()
        // Dispatchers.Main runs on the Robolectric main looper, so timed work advances only
        // through wait().
        val scope = CoroutineScope(Dispatchers.Main)
        // These states stand in for what the screen holds: duration, last direction and press
        // time, stacked amount, shown position, controls visibility, feedback text, and a counter
        // bumped on each press.
        val duration = mutableStateOf(120_000L)
        val direction = mutableStateOf<Int?>(null)
        val lastAt = mutableStateOf(0L)
        val stack = mutableStateOf(0L)
        val position = mutableStateOf(0L)
        val controls = mutableStateOf(false)
        val feedback = mutableStateOf<String?>(null)
        val nonce = mutableIntStateOf(0)
        fun seek(delta: Long) =
            seekBy(player, scope, duration, direction, lastAt, stack, position, controls, feedback, nonce, delta)
        fun wait(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        player.seekTo(60_000)
        // Three -10 s presses 500 ms apart stack, giving -30s of feedback and a position of 60 000
        // - 30 000 = 30 000.
        repeat(3) { seek(-10_000); wait(500) }
        assertEquals("-30s", feedback.value)
        assertEquals(30_000L, player.currentPosition)
        assertEquals(30_000L, position.value)
        assertEquals(3, nonce.intValue)
        // Each press also shows the controls, and the counter reaches 3 after three presses.
        assertTrue(controls.value)

        // The other direction starts a new jump.
        seek(10_000)
        assertEquals("+10s", feedback.value)
        // The feedback outlives only the last press's timeout, then the stack is gone.
        wait(1_000)
        assertEquals("+10s", feedback.value)
        // 1 000 + 600 = 1 600 ms after the press, the feedback is cleared, so the timeout lies
        // between 1 000 and 1 600 ms.
        wait(600)
        assertNull(feedback.value)
        seek(20_000)
        assertEquals("+20s", feedback.value)
        // A new stack starts from 40 000 ms, and 40 000 + 20 000 = 60 000.
        assertEquals(60_000L, position.value)

        // A pause longer than the window does not stack, even in the same direction.
        wait(1_600)
        seek(200_000)
        assertEquals("+200s", feedback.value)
        // +200 s from 60 000 would give 260 000, which is clamped to the 120 000 ms duration.
        assertEquals(120_000L, player.currentPosition)
        seek(-500_000)
        // -500 s is clamped to 0.
        assertEquals(0L, player.currentPosition)

        // With the duration unknown only the lower bound holds.
        duration.value = 0L
        seek(400_000)
        // From 0, +400 s lands at 400 000 because there is no upper clamp.
        assertEquals(400_000L, player.currentPosition)

        // The scope is cancelled before the release, so pending timeout work stops before the
        // player goes away.
        scope.cancel()
        player.release()
    }

    @Test
    fun historyIsSavedOnlyPastFiveSecondsWithAKnownDuration() {
        // History starts empty, so the isEmpty check and getValue below see only this test's
        // saves.
        PlayerHistoryStore.clearHistory(context)
        // saved.dubs must equal this exact list after the save.
        val dubs = listOf(Dub("English", "1001", "iron-meridian", true), Dub("French", "1016", "iron-meridian-french"))
        // Builds a player at the given position and a view with screen-on set, runs the dispose
        // effect as leaving the screen would, and checks the flag was cleared.
        fun leave(durationMs: Long, positionMs: Long) {
            val player = ExoPlayer.Builder(context).build()
            player.seekTo(positionMs)
            val view = View(context).apply { keepScreenOn = true }
            PlayerDisposeEffect(
                view, player, context, "Iron Meridian", "cover.jpg", ExoPlayer.Builder(context).build(),
                mutableStateOf(durationMs), mutableStateOf("1001"), mutableStateOf<Int?>(null),
                mutableStateOf<Int?>(null), mutableStateOf<String?>("iron-meridian"), mutableStateOf(dubs)
            ).dispose()
            assertTrue(!view.keepScreenOn)
        }

        // A zero duration means nothing is saved, even at 60 s.
        leave(durationMs = 0, positionMs = 60_000)
        // Exactly 5 000 ms is not saved, so the bound is strictly greater than five seconds.
        leave(durationMs = 120_000, positionMs = 5_000)
        assertTrue(PlayerHistoryStore.watchHistory.value.isEmpty())

        // 5 001 ms is saved. The entry is keyed by the string "1001" passed as a state.
        leave(durationMs = 120_000, positionMs = 5_001)
        val saved = PlayerHistoryStore.watchHistory.value.getValue("1001")
        assertEquals(5_001L, saved.position)
        assertEquals(120_000L, saved.duration)
        // With both Int states null, lastSe is stored as 0.
        assertEquals(0, saved.lastSe)
        assertEquals(dubs, saved.dubs)
    }
}
