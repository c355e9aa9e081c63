/*
 * Exercises the in-app debug log. The overlay and the TV screen each filter, copy and clear the
 * shared AppLogStore, and rule tests cover the store's cap, last-error copying, filter matching
 * and key blocking. The UI tests seed ten entries through AppLogger before each test. Copied text
 * puts the time label, level and tag on one line, then the message, then any throwable. The rule
 * tests clear the store first and idle the main looper afterwards, so queued snapshot applies
 * cannot stall later compose tests.
 */
package com.bradavel.app.ui.debug

import android.content.ClipboardManager
import android.os.Looper
import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.ui.screens.debug.TvDebugLogScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class DebugLogViewsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Reads the first clipboard item as text. primaryClip is null until something has been copied,
     * so read this only after a copy action.
     */
    private val clip: String
        get() = (ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .primaryClip!!.getItemAt(0).text.toString()

    // Player 3, Home 2, API 3 of 10; the newest error is Search's.
    @Before
    fun log() {
        AppLogStore.clear()
        AppLogger.d("PlayerVM", "play start", LogCategory.PLAYER)
        AppLogger.i("HomeVM", "feed loaded", LogCategory.HOME)
        AppLogger.w("ApiClient", "slow answer", category = LogCategory.API)
        AppLogger.e("Player", "decoder failed", RuntimeException("boom"), LogCategory.PLAYER)
        // Entries without a category are filtered by tag. OkHttp and Retrofit count as API,
        // HomeScreen as Home, and ExoPlayerImpl as Player; Analytics and Search appear only under
        // All.
        AppLogger.d("OkHttp", "GET /home")
        AppLogger.i("Retrofit", "parsed feed")
        AppLogger.w("HomeScreen", "empty row")
        AppLogger.d("ExoPlayerImpl", "ready")
        AppLogger.i("Analytics", "event sent")
        AppLogger.e("Search", "timed out")
    }

    @Test
    fun overlayFiltersCopiesAndClears() {
        var openRequest: Boolean? = null
        rule.setContent { DebugLogOverlay(isOpen = true, onOpenChange = { openRequest = it }) }
        // The header shows matching entries over the total, and with no filter all ten match.
        rule.onNodeWithText("App Logs (10/10)").assertExists()

        rule.onNodeWithText("Player").performClick()
        rule.onNodeWithText("App Logs (3/10)").assertExists()
        listOf("play start", "decoder failed", "ready").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("feed loaded").assertDoesNotExist()

        // Copy takes every entry in the store, not only the three shown, so the toast counts 10.
        // The text runs oldest first, from PlayerVM's entry to Search's. A debug entry is labelled
        // LOG, and a throwable follows its message on the next line.
        rule.onNodeWithText("Copy").performClick()
        val first = AppLogStore.entries.first()
        assertTrue(clip.startsWith("${first.timeLabel}  LOG  PlayerVM\nplay start\n"))
        assertTrue(clip.contains("  ERROR  Player\ndecoder failed\njava.lang.RuntimeException: boom"))
        assertTrue(clip.endsWith("  ERROR  Search\ntimed out"))
        assertEquals("Copied 10 log entries", ShadowToast.getTextOfLatestToast())

        // Clear empties the store itself, so the header drops to 0/0 and a later Copy finds
        // nothing.
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("App Logs (0/0)").assertExists()
        rule.onNodeWithText("play start").assertDoesNotExist()
        rule.onNodeWithText("Copy").performClick()
        assertEquals("No logs to copy", ShadowToast.getTextOfLatestToast())

        // Close reports the request through onOpenChange with false; isOpen stays with the caller.
        rule.onNodeWithText("Close").performClick()
        assertEquals(false, openRequest)
    }

    @Test
    fun screenFiltersCopiesLastErrorAndClears() {
        rule.setContent { TvDebugLogScreen() }
        // The screen words its counts as "x of y entries", and its All chip carries the total.
        rule.onNodeWithText("10 of 10 entries").assertExists()
        rule.onNodeWithText("All (10)").assertExists()

        rule.onNodeWithText("API").performClick()
        rule.onNodeWithText("3 of 10 entries").assertExists()
        listOf("slow answer", "GET /home", "parsed feed").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("2 of 10 entries").assertExists()
        rule.onNodeWithText("empty row").assertExists()
        rule.onNodeWithText("All (10)").performClick()
        // Back on All, the oldest entry's time label is shown. Several entries may share that
        // label, hence onFirst.
        rule.onAllNodesWithText(AppLogStore.entries.first().timeLabel).onFirst().assertExists()

        // Copy Last Error takes the newest ERROR entry, Search's, not the older Player error with
        // its throwable.
        rule.onNodeWithText("Copy Last Error").performClick()
        assertEquals("${AppLogStore.entries.last().timeLabel}  ERROR  Search\ntimed out", clip)
        assertEquals("Copied last error", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("Clear All").performClick()
        rule.onNodeWithText("0 of 0 entries").assertExists()
        rule.onNodeWithText("No logs yet").assertExists()
        // With the store empty there is no error to copy, and a toast says so.
        rule.onNodeWithText("Copy Last Error").performClick()
        assertEquals("No error log yet", ShadowToast.getTextOfLatestToast())
    }
}

@RunWith(AndroidJUnit4::class)
class DebugLogRulesTest {
    @Before
    fun clear() = AppLogStore.clear()

    // Once a composition has started Compose's global snapshot manager, each store write queues
    // its apply on the main looper; dropped unrun at teardown, it leaves that dispatcher stuck and
    // every later compose test in this JVM never gets idle.
    @After
    fun runQueuedApply() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Defaults to GENERAL category and LOG level, so each test names only what it checks and the
     * tag drives filtering.
     */
    private fun entry(tag: String, category: LogCategory = LogCategory.GENERAL, level: AppLogLevel = AppLogLevel.LOG,
                      message: String = "m", throwable: String? = null) =
        AppLogEntry(level = level, tag = tag, message = message, throwable = throwable, category = category)

    @Test
    fun storeKeepsTheNewest400AndCopiesTheNewestError() {
        // An empty store has no error, so there is no clipboard text.
        assertNull(AppLogStore.lastErrorClipboardText())
        val old = entry("Net", level = AppLogLevel.ERROR, message = "first")
        val newest = entry("Net", level = AppLogLevel.ERROR, message = "second", throwable = "trace")
        AppLogStore.add(old)
        AppLogStore.add(newest)
        (1..399).forEach { AppLogStore.add(entry("Tag", message = "n$it")) }
        // Adding 401 entries to a 400 cap drops the oldest one, the first error. The second error
        // then moves to the front, since entries run oldest first.
        assertEquals(400, AppLogStore.entries.size)
        assertEquals(newest, AppLogStore.entries.first())
        // The copied error text gets a third line for the throwable.
        assertEquals("${newest.timeLabel}  ERROR  Net\nsecond\ntrace", AppLogStore.lastErrorClipboardText())
    }

    @Test
    fun filtersUseTheCategoryFirstThenTheTag() {
        // Category wins over tag. A HOME entry tagged PlayerApi matches Home but not Player or
        // API, and ALL matches it as it matches everything.
        val homeByCategory = entry("PlayerApi", LogCategory.HOME)
        assertTrue(homeByCategory.matches(LogFilter.HOME))
        assertFalse(homeByCategory.matches(LogFilter.PLAYER))
        assertFalse(homeByCategory.matches(LogFilter.API))
        assertTrue(homeByCategory.matches(LogFilter.ALL))

        // With the default GENERAL category the tag decides. Analytics fits neither API nor
        // Player.
        assertTrue(entry("ExoPlayer").matches(LogFilter.PLAYER))
        assertTrue(entry("TvHomeScreen").matches(LogFilter.HOME))
        listOf("ApiClient", "okhttp.OkHttpClient", "Retrofit").forEach { assertTrue(entry(it).matches(LogFilter.API)) }
        assertFalse(entry("Analytics").matches(LogFilter.API))
        assertFalse(entry("Analytics").matches(LogFilter.PLAYER))
    }

    @Test
    fun navigationAndSeekKeysAreConsumedOnlyWhileBlocked() {
        // Up, Left, fast-forward and rewind are consumed only while navigation is blocked. Center
        // and Back pass through even then.
        listOf(Key.DirectionUp, Key.DirectionLeft, Key.MediaFastForward, Key.MediaRewind).forEach {
            assertTrue(NavigationKey.shouldConsumeBlockedKey(it, shouldBlockNavigation = true))
            assertFalse(NavigationKey.shouldConsumeBlockedKey(it, shouldBlockNavigation = false))
        }
        assertFalse(NavigationKey.shouldConsumeBlockedKey(Key.DirectionCenter, shouldBlockNavigation = true))
        assertFalse(NavigationKey.shouldConsumeBlockedKey(Key.Back, shouldBlockNavigation = true))
    }
}
