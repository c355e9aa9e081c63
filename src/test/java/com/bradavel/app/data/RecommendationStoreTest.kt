/*
 * Checks that personalized recommendation rows come from the watch history, are reused between
 * calls, and survive a failed refresh. Each test seeds history through PlayerHistoryStore while
 * the stub server runs. It then fetches rows through runOffMain, which pumps the main looper until
 * the suspending call completes. History is cleared before each test because the store object
 * keeps it across tests.
 */
package com.bradavel.app.data

import com.bradavel.app.StubServer
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.local.RecommendationStore
import com.bradavel.app.data.local.WatchHistoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.ext.junit.runners.AndroidJUnit4

@RunWith(AndroidJUnit4::class)
class RecommendationStoreTest {
    @get:Rule
    val server = StubServer()

    private val context get() = server.context

    // The store is an object: its history outlives the prefs Robolectric resets between tests.
    @Before
    fun forgetHistory() = PlayerHistoryStore.clearHistory(context)

    /**
     * The duration is fixed at one hour, so position alone ranks how far each title was watched.
     * The title becomes the row's parentTitle.
     */
    private fun watch(subjectId: String, title: String, position: Long) = PlayerHistoryStore.updateProgress(
        context, WatchHistoryItem(subjectId, position, 3_600_000L, 1, 1, title, null, null)
    )

    private fun recommendations(forceRefresh: Boolean = false) =
        runOffMain { RecommendationStore.getPersonalizedRecommendations(context, forceRefresh) }

    @Test
    fun rowsFollowTheWatchHistoryAndAreReusedForThirtyMinutes() {
        watch("2001", "Harbor Lights S1-S2", 300_000L)
        watch("1001", "Iron Meridian", 900_000L)
        val rows = recommendations()
        // Furthest watched first.
        assertEquals(listOf("1001" to "Iron Meridian", "2001" to "Harbor Lights S1-S2"), rows.map { it.parentSubjectId to it.parentTitle })
        rows.forEach { row -> assertTrue(row.items.isNotEmpty() && row.items.none { it.subjectId == row.parentSubjectId }) }

        watch("1002", "The Last Lantern", 1_000_000L)
        // A third title watched since the last fetch leaves the cached rows unchanged. Only
        // forceRefresh rebuilds them, now led by 1002 at 1,000,000 ms.
        assertEquals(rows, recommendations())
        assertEquals(listOf("1002", "1001", "2001"), recommendations(forceRefresh = true).map { it.parentSubjectId })
    }

    @Test
    fun aFailedRefreshKeepsEachParentsPreviousRow() {
        watch("1001", "Iron Meridian", 900_000L)
        val before = recommendations()
        watch("2001", "Harbor Lights S1-S2", 300_000L)
        // With the server down, the forced refresh cannot fetch new rows.
        server.stop()
        // 1001 keeps its row; 2001 never had one, so it has none.
        assertEquals(before, recommendations(forceRefresh = true))
    }
}
