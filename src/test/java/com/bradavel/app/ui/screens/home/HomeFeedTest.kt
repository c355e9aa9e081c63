/*
 * Runs MainActivity under Robolectric on a 1280x720 dp screen against StubServer, and drives the
 * home feed through Compose semantics. It scrolls the LazyColumn, clicks titles, rows and genres,
 * and reads the HomeViewModel and FilterViewModel the activity owns to check what was loaded. The
 * server rule has order 0, so it wraps the activity rule and is up before the app sends its first
 * request. @Before waits for "Popular Series", so each test starts on a loaded feed.
 * HomeFeedVariantTest serves an edited catalogue to reach cases the shipped one does not show.
 */
package com.bradavel.app.ui.screens.home

import android.os.Looper
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.StubServer
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.ui.debug.AppLogStore
import com.google.gson.JsonArray
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.bradavel.app.waitFor

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class HomeFeedTest {
    @get:Rule(order = 0) val server = StubServer()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, so each use looks the node up again in the current tree instead of
     * reusing an old match.
     */
    private val feed get() = rule.onNode(verticalList)
    /**
     * Text plus click action narrows the match to the clickable node labelled Home.
     */
    private val homeButton get() = rule.onNode(hasText("Home") and hasClickAction())

    @Before
    fun feedShown() = rule.waitFor(hasText("Popular Series"))

    @Test
    fun showsTheKeptRowsRenamedAndDropsTheOthers() {
        // The assertion below reads titles from HomeViewModel's state, so it also covers rows the
        // screen has not drawn.
        feed.performScrollToNode(hasText("Anime"))
        feed.performScrollToNode(hasText("Black Shows"))
        // This is the full expected order, with SA Drama appearing twice. Any row dropped, added
        // or moved changes this list.
        assertEquals(
            listOf("Featured", "Popular Series", "Popular Movie", "Anime", "SA Drama", "K-Drama",
                "Action Movies", "Horror Movies", "Black Shows", "SA Drama"),
            rule.activity.homeFeed().map { it.title },
        )
    }

    @Test
    fun aTitleOpensItsDetails() {
        // onFirst is used because the same title can appear in more than one row.
        rule.onAllNodesWithContentDescription("Moonveil Chronicles").onFirst().performClick()
        rule.waitFor(hasText("A cartographer's apprentice maps a world that rearranges itself every new moon."))
    }

    @Test
    fun seeMoreOpensTheWholeRowAndBackReturns() {
        // Scrolls the first lazy row to its See More tile, so that node exists to be clicked.
        rule.onAllNodes(lazyRow).onFirst().performScrollToNode(hasText("See More"))
        rule.onAllNodesWithText("See More").onFirst().performClick()
        rule.onNodeWithText("Back").assertExists()
        rule.onAllNodesWithContentDescription("Signal Fire Season 2").onFirst().assertExists()
        // Back goes through the activity's OnBackPressedDispatcher on the UI thread, as a system
        // back press would.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Back").assertDoesNotExist()
        rule.onNodeWithText("Popular Series").assertExists()
    }

    @Test
    fun aGenreOpensItsGridWhichPagesToTheEnd() {
        feed.performScrollToNode(hasText("Drama"))
        rule.onNodeWithText("Drama").performClick()
        // ViewModelProvider on the activity returns the FilterViewModel the screen uses, so its
        // state can be read directly.
        val filter = ViewModelProvider(rule.activity)[FilterViewModel::class.java]
        // Returns null while the state is not Success, so the waits below keep polling through
        // Loading.
        fun shown() = (filter.uiState.value as? FilterUiState.Success)?.items?.size
        // 28 is the size of the first page.
        rule.awaitState { shown() == 28 }
        // Reaching the first page's end asks for the next one.
        rule.onNode(verticalList).performScrollToNode(hasContentDescription("Long Night in Limpopo"))
        // 35 means a second page of 7 items was appended to the first 28.
        rule.awaitState { shown() == 35 }
        // After scrolling to the grid's last title, hasMore must be false, so no third page is
        // expected.
        rule.onNode(verticalList).performScrollToNode(hasContentDescription("Copper Sky Ranch"))
        assertFalse((filter.uiState.value as FilterUiState.Success).hasMore)
    }

    @Test
    fun anUnreachableServerShowsTheErrorAndRetryLoadsTheFeed() {
        // Deleting the cached feed makes the Home click go to the network, where the stopped
        // server produces the error screen.
        File(rule.activity.cacheDir, "home_cache.json").delete()
        server.stop()
        homeButton.performClick()
        rule.waitFor(hasText("Something went wrong"))
        server.restart()
        rule.onNodeWithText("Retry").performClick()
        rule.waitFor(hasText("Popular Series"))
    }

    @Test
    fun theHomeButtonTakesTheFeedBackToItsStart() {
        feed.performScrollToNode(hasText("Black Shows"))
        rule.onNodeWithText("Popular Series").assertDoesNotExist()
        homeButton.performClick()
        rule.waitFor(hasText("Popular Series"))
        // The banner's first slot (the ad) has the focus again.
        val first = rule.activity.homeFeed()[0].banner!!.items!![0].title!!
        rule.onNodeWithText(first).assertIsFocused()
    }
}

/** A K-Drama rule that matches no title, and one ad with a banner (ad-103 has none). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class HomeFeedVariantTest {
    /**
     * first throws if no row is titled K-Drama, so a renamed catalogue row ends the test here
     * instead of testing nothing.
     */
    @get:Rule(order = 0) val server = StubServer(catalogueWith { catalogue ->
        catalogue.getAsJsonArray("homeRows").map { it.asJsonObject }.first { it["title"].asString == "K-Drama" }
            .getAsJsonObject("rule").add("genres", JsonArray().apply { add("No Such Genre") })
        // keepAds replaces the ads array with only the listed ids, kept in catalogue order.
        catalogue.keepAds("ad-101", "ad-103")
    })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun feedShown() = rule.waitFor(hasText("Popular Series"))

    @Test
    fun aRowWithNothingToDrawShowsItsFallback() {
        // After the row scrolls into view, the K-Drama title and a Retry action must sit alongside
        // the fallback text; the row is not dropped.
        rule.onNode(verticalList).performScrollToNode(hasText("Row has no titles"))
        rule.onNodeWithText("K-Drama").assertExists()
        rule.onNodeWithText("Retry").assertExists()
    }

    @Test
    fun oneBannerAdDoesNotRotate() {
        // Clearing the log first means only messages from this test's span are counted.
        AppLogStore.clear()
        // 35 s of main-looper time lets the banner's periodic tick run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35))
        // The tick's ads request has been sent; once it is answered, its result is handled.
        rule.awaitState { ApiClient.httpClient.dispatcher.runningCallsCount() == 0 }
        // idle runs the work posted when the answer arrived, so its log line is written before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppLogStore.entries.any { it.message == ROTATING })
    }
}

/**
 * Shared with HomeViewModelTest, which waits for this log line, and declared internal so both
 * files can use it.
 */
internal const val ROTATING = "Rotating homepage ad banner"
