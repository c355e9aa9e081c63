/*
 * Drives the search screen in MainActivity against StubServer. Tests type into the single text
 * field, submit with the IME action, click trending entries and suggestions, and read AppLogStore
 * for the analytics event lines. Suggestion timing is tested by advancing the main looper by set
 * spans. The last test builds its own SearchViewModel to check that a newer search wins over an
 * older one whose answer arrives later.
 */
package com.bradavel.app.ui.screens.search

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.StubServer
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.waitOnMainLooper
import com.bradavel.app.ui.debug.AppLogStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.bradavel.app.waitFor

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class SearchScreenTest {
    @get:Rule(order = 0)
    val server = StubServer()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The screen's only editable node, matched by its set-text action.
     */
    private val field get() = rule.onNode(hasSetTextAction())

    /**
     * Counts matching nodes and returns 0 when there are none, instead of failing as
     * onNodeWithText would.
     */
    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun openSearch() {
        rule.onNodeWithContentDescription("Search").performClick()
        // Trending is ranked by the server's search counts, "Harbor Lights" first.
        rule.waitFor(hasText("Harbor Lights"))
        rule.onNodeWithText("Trending Now").assertExists()
    }

    private fun idleMainLooper(ms: Long) {
        // Moves fake time forward, then lets Compose settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    @Test
    fun quickTypingSuggestsOnlyTheLastTextThenASuggestionOpensResultsAndDetails() {
        openSearch()
        // Three edits 300 ms apart: each restarts the debounce, so only the last one can fire.
        for (text in listOf("h", "ha", "har")) {
            field.performTextReplacement(text)
            idleMainLooper(300)
        }
        // 300 ms after the last key the debounce still holds: no suggestion yet.
        rule.onNodeWithText("Suggestions").assertExists()
        assertEquals(0, count("Harbor Lights"))
        // 300 + 150 = 450 ms after "har", the suggestion request goes out, so the debounce lies
        // between 300 and 450 ms.
        idleMainLooper(150)
        // Waits for a suggestion line to arrive before the counts are taken.
        rule.waitFor(hasText("HINDI"))
        // Only "har" was sent: its three Harbor Lights titles, none of the "h" matches.
        assertEquals(3, count("Harbor Lights"))
        assertEquals(0, count("Hollow Pines"))

        // Clicking the first suggestion searches for its full title, as the results header then
        // shows.
        rule.onAllNodes(hasText("Harbor Lights"))[0].performClick()
        rule.waitFor(hasContentDescription("Harbor Lights S1-S2"))
        rule.onNodeWithText("Results for \"Harbor Lights S1-S2\"").assertExists()
        rule.onNodeWithContentDescription("Harbor Lights S1-S2").performClick()
        // "2 Seasons" is on the details page, so reaching it shows the result opened details.
        rule.waitFor(hasText("2 Seasons"))
    }

    @Test
    fun trendingEntryKeyboardSearchEmptyResultClearAndBlankQuery() {
        openSearch()
        // Clicking a trending entry runs a search for its text directly.
        rule.onNodeWithText("Moonveil").performClick()
        rule.waitFor(hasContentDescription("Moonveil Chronicles"))
        rule.onNodeWithText("Results for \"Moonveil\"").assertExists()
        rule.onNodeWithContentDescription("Moonveil Chronicles [English Dub]").assertExists()

        field.performTextReplacement("zebra")
        field.performImeAction()
        rule.waitFor(hasText("No results found. Try another keyword."))
        rule.onNodeWithText("Results for \"zebra\"").assertExists()
        // Each submitted search logs one event line that includes the term.
        assertTrue(AppLogStore.entries.any { it.message == "logEvent search {search_term=zebra}" })

        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Trending Now").assertExists()
        rule.onNodeWithText("Start searching for movies and shows").assertExists()
        // Clear empties the field's text as well as the results.
        field.assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))

        // Counted before the blank search, so the check below can see that no new event was
        // logged.
        val events = AppLogStore.entries.count { it.message.startsWith("logEvent search") }
        field.performTextReplacement("   ")
        // A query of only spaces is not sent: the empty state stays and no event is logged.
        field.performImeAction()
        rule.onNodeWithText("Start searching for movies and shows").assertExists()
        assertEquals(events, AppLogStore.entries.count { it.message.startsWith("logEvent search") })
    }

    @Test
    fun unreachableServerShowsTheErrorAndRetrySearchesAgain() {
        openSearch()
        // The server is stopped after the trending list has loaded, so only the search fails.
        server.stop()
        field.performTextReplacement("moon")
        field.performImeAction()
        rule.waitFor(hasText("Something went wrong while searching. Please try again."))
        server.restart()
        // Retry repeats the last query, "moon", against the restarted server.
        rule.onNodeWithText("Retry").performClick()
        rule.waitFor(hasContentDescription("Moonveil Chronicles"))
        rule.onNodeWithText("Results for \"moon\"").assertExists()
    }

    @Test
    fun aNewerSearchDropsTheAnswerOfOneStillRunning() {
        // A separate view model not tied to the screen, so only this test's calls reach it.
        val viewModel = SearchViewModel(rule.activity.application)
        server.stop()
        viewModel.performSearch("moon")
        // The failed answer now waits on the main looper, which only the test thread runs.
        while (ApiClient.httpClient.dispatcher.runningCallsCount() > 0) Thread.sleep(10)
        server.restart()
        // The "harbor" search starts while the "moon" error is still queued. Once both are
        // handled, only the "harbor" result may remain.
        viewModel.performSearch("harbor")
        waitOnMainLooper { !viewModel.isLoading.value }
        // There is no error from the dropped "moon" call, and the three "harbor" titles are
        // present.
        assertNull(viewModel.error.value)
        assertEquals(3, viewModel.results.value.size)
    }
}
