/*
 * Drives the details screen through search. Each test types a query, opens a result by its content
 * description, and waits for a text that marks the page loaded. The tests cover a movie's facts
 * and Watch Now, a series' seasons and episodes, More Like This with back navigation, and saving
 * to lists through the My List dialog. One test also serves a 404 from a second server on the same
 * port, then retries once the real server restarts.
 */
package com.bradavel.app.ui.screens.details

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.R
import com.bradavel.app.StubServer
import com.bradavel.app.ui.screens.favorites.FavoritesViewModel
import com.bradavel.stubs.server.CatalogueServer
import com.google.gson.JsonParser
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.bradavel.app.waitFor

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class MovieDetailScreenTest {
    @get:Rule(order = 0)
    val server = StubServer()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The query box is the only text field on screen, and its IME action submits the search.
     */
    private fun search(query: String) {
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    /**
     * loaded defaults to the More Like This header. Pass another text for pages without it, such
     * as a series page or the error state.
     */
    private fun open(title: String, loaded: String = "MORE LIKE THIS") {
        rule.waitFor(hasContentDescription(title))
        rule.onNodeWithContentDescription(title).performClick()
        rule.waitFor(hasText(loaded))
    }

    @Test
    fun movieShowsItsDetailsAndWatchNowOpensThePlayer() {
        search("iron")
        open("Iron Meridian")
        listOf("Iron Meridian", "7.8", "2023", "2h 4m", "Action,Thriller,Drama", "Cast", "Dara Okonkwo", "Captain Ilse Varga")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Watch Now").performClick()
        rule.waitFor(hasText("Loading…"))
        // Loading… shown together with the title means the player screen has opened for this
        // movie.
        rule.onNodeWithText("Iron Meridian").assertExists()
    }

    @Test
    fun seriesShowsSeasonsAndAnEpisodeOfTheChosenSeasonOpensThePlayer() {
        search("harbor")
        open("Harbor Lights [Hindi]")
        // The label is drawn apart from the title, upper-cased.
        listOf("Harbor Lights", "HINDI", "2 Seasons", "EPISODES", "Season 1", "Episode 1")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // A series has no Watch Now; playback starts from an episode.
        rule.onNodeWithText("Watch Now").assertDoesNotExist()
        rule.onNodeWithText("Season 2").performClick()
        rule.onNodeWithText("Episode 3").performClick()
        // The player's title joins the full title with the chosen season and episode.
        rule.waitFor(hasText("Harbor Lights [Hindi] · S2 E3"))
    }

    @Test
    fun moreLikeThisOpensThatTitleAndBackReturns() {
        search("iron")
        open("Iron Meridian")
        // The closest match by genre; its season marker is cleaned from the title.
        open("Signal Fire Season 2", loaded = "EPISODES")
        rule.onNodeWithText("Signal Fire").assertExists()
        rule.onNodeWithText("2024").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Results for \"iron\"").assertExists()
    }

    @Test
    fun unknownTitleShowsTheErrorAndRetryFetchesAgain() {
        search("iron")
        rule.waitFor(hasContentDescription("Iron Meridian"))
        // The same server without that title, so its details are unknown.
        server.stop()
        // The second server binds the port from api_base_url, so the app's requests reach it
        // unchanged.
        val port = URI(server.context.getString(R.string.api_base_url)).port
        // This is the same catalogue with subject 1001 removed. The result already on screen
        // stays, but its detail request now gets a 404.
        val other = CatalogueServer.start(port, JsonParser.parseString(javaClass.getResource("/catalogue.json")!!.readText())
            .asJsonObject.apply { getAsJsonArray("subjects").removeAll { it.asJsonObject["subjectId"].asString == "1001" } }.toString())
        open("Iron Meridian", loaded = "Retry")
        rule.onNodeWithText("Something went wrong").assertExists()
        rule.onNodeWithText("Detail Error: 404").assertExists()

        // Stopping the second server first frees the port for the restart.
        other.stop()
        server.restart()
        rule.onNodeWithText("Retry").performClick()
        // Retry fetches again and now succeeds, so the movie's Watch Now appears.
        rule.waitFor(hasText("Watch Now"))
    }

    @Test
    fun myListTogglesTheTitleInAListAndANewNameCreatesAListWithIt() {
        search("iron")
        open("Iron Meridian")
        rule.onNodeWithText("My List").performClick()
        rule.onNodeWithText("Save to Playlist").assertExists()
        // Tapping a list toggles the title in it. A second tap removes it again, and the button
        // returns to My List.
        rule.onNodeWithText("Default Playlist").performClick()
        rule.onNodeWithText("Saved").assertExists()
        rule.onNodeWithText("Default Playlist").performClick()
        rule.onNodeWithText("My List").assertExists()

        // Reading the activity-scoped view model's lists checks what the dialog stored.
        val lists = ViewModelProvider(rule.activity)[FavoritesViewModel::class.java].lists
        val name = rule.onNode(hasSetTextAction(), useUnmergedTree = true)
        // The unmerged tree exposes the dialog's name field and its add button, found as a
        // clickable sibling of that field.
        val add = rule.onNode(hasClickAction() and hasAnySibling(hasSetTextAction()), useUnmergedTree = true)
        // A blank name creates no list.
        name.performTextReplacement("   ")
        add.performClick()
        assertEquals(setOf("Default Playlist"), lists.value.keys)

        // Surrounding spaces are dropped. The new list is created holding the current title, shown
        // as Saved.
        name.performTextReplacement(" Weekend ")
        add.performClick()
        rule.onNodeWithText("Weekend").assertExists()
        rule.onNodeWithText("Saved").assertExists()
        assertEquals(listOf("1001"), lists.value["Weekend"]?.map { it.subjectId })
    }
}
