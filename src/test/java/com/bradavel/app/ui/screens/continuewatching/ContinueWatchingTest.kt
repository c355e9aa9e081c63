/*
 * Tests the watch history store and the Continue Watching screen that lists it. reloadHistoryStore
 * clears the store object's loaded flag and in-memory map by reflection, then initializes it again
 * from prefs. watched moves the Robolectric clock on by one second before each write, so the
 * timestamps order the entries. The screen test covers order, labels, removal, opening a title and
 * clearing all. The store tests cover the cap of twenty, in-place rewatching, and that removal and
 * clearing persist across a reload.
 */
package com.bradavel.app.ui.screens.continuewatching

import android.content.Context
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.StubServer
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.local.WatchHistoryItem
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import com.bradavel.app.waitFor
import androidx.compose.ui.test.hasText

private val context: Context get() = ApplicationProvider.getApplicationContext()

/** Forgets the store's loaded state, as a new process would, so the next call reads prefs again. */
@Suppress("UNCHECKED_CAST")
internal fun reloadHistoryStore() {
    // These names must match PlayerHistoryStore's private fields. If either is renamed,
    // getDeclaredField throws NoSuchFieldException.
    PlayerHistoryStore::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        .setBoolean(PlayerHistoryStore, false)
    (PlayerHistoryStore::class.java.getDeclaredField("_watchHistory").apply { isAccessible = true }
        .get(PlayerHistoryStore) as MutableStateFlow<Map<String, WatchHistoryItem>>).value = emptyMap()
    PlayerHistoryStore.init(context)
}

// The store stamps each write with the clock; moving it on keeps the order unambiguous.
private fun watched(id: String, title: String, se: Int = 0, ep: Int = 0, position: Long = 65_000) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    // A duration of 7,440,000 ms is shown as 2:04:00, and the default position of 65,000 ms as
    // 1:05.
    PlayerHistoryStore.updateProgress(context, WatchHistoryItem(id, position, 7_440_000, se, ep, title, null, null))
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class ContinueWatchingTest {
    @get:Rule(order = 0)
    val server = StubServer()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun emptyStore() = reloadHistoryStore()

    @Test
    fun showsNewestFirstOpensRemovesAndClears() {
        watched("1001", "Iron Meridian")
        watched("2001", "Harbor Lights S1-S2", se = 1, ep = 2, position = 30_000)
        rule.onNodeWithContentDescription("Continue Watching").performClick()

        // Harbor Lights was written second, so it carries the later stamp and is drawn above Iron
        // Meridian.
        rule.onNodeWithText("2 in progress").assertExists()
        rule.onNodeWithText("S1 E2").assertExists()
        rule.onNodeWithText("1:05 of 2:04:00").assertExists()
        val series = rule.onNodeWithText("Harbor Lights S1-S2").getBoundsInRoot().top
        assertTrue(series < rule.onNodeWithText("Iron Meridian").getBoundsInRoot().top)

        // Remove drops the entry from the store as well as from the screen.
        rule.onNodeWithContentDescription("Remove Harbor Lights S1-S2").performClick()
        rule.onNodeWithText("1 in progress").assertExists()
        assertEquals(setOf("1001"), PlayerHistoryStore.watchHistory.value.keys)

        rule.onNodeWithText("Iron Meridian").performClick()
        // The synopsis text shows the opened title's details have loaded.
        rule.waitFor(hasText("decommissioned navigator", substring = true))
        rule.onNodeWithContentDescription("Back").performClick()

        rule.onNodeWithText("Clear All").performClick()
        rule.onNodeWithText("Nothing to continue yet").assertExists()
        rule.onNodeWithText("Explore Movies").performClick()
        rule.waitFor(hasText("Popular Series", substring = true))
    }
}

@RunWith(AndroidJUnit4::class)
class PlayerHistoryStoreTest {
    @Before
    fun emptyStore() = reloadHistoryStore()

    @Test
    fun keepsTheTwentyNewestAndPersistsThemAcrossAReload() {
        (1..21).forEach { watched("$it", "Title $it") }
        // Watching an old entry again makes it the newest rather than adding one.
        watched("5", "Title 5", position = 99_000)
        val kept = PlayerHistoryStore.watchHistory.value
        // Twenty-one titles exceed the cap of twenty, so title 1, the oldest, is dropped.
        // Rewatching 5 updates it in place, leaving 2..21 with 5 now newest.
        assertEquals(((2..21).map { "$it" }).toSet(), kept.keys)
        assertEquals("5", kept.values.maxByOrNull { it.lastUpdated }!!.subjectId)

        reloadHistoryStore()
        // The map read back from prefs equals the one held before the reload.
        assertEquals(kept, PlayerHistoryStore.watchHistory.value)
    }

    @Test
    fun removalAndClearingArePersisted() {
        watched("1", "One")
        watched("2", "Two")
        PlayerHistoryStore.removeFromHistory(context, "1")
        reloadHistoryStore()
        assertEquals(setOf("2"), PlayerHistoryStore.watchHistory.value.keys)

        PlayerHistoryStore.clearHistory(context)
        reloadHistoryStore()
        assertTrue(PlayerHistoryStore.watchHistory.value.isEmpty())
    }
}
