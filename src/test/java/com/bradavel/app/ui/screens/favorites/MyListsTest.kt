/*
 * Tests the My Lists screen and FavoritesViewModel. The UI tests write favorites_prefs before
 * MainActivity launches: a Default Playlist holding Iron Meridian and an empty Weekend list. They
 * then create, rename, delete, open and remove through the screen, pressing items by semantics
 * click. The view model tests check the seven-list limit, the protected default list, the
 * ten-title cap, newest-first order, removal by toggle, and that a fresh view model reads back
 * what was saved.
 */
package com.bradavel.app.ui.screens.favorites

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyIsDefined
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.StubServer
import com.bradavel.app.data.models.Subject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.bradavel.app.waitFor

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class MyListsTest {
    @get:Rule(order = 0)
    val server = StubServer()

    // The view model reads its prefs when MainScreen first composes, so they are written before
    // launch.
    @get:Rule(order = 1)
    val savedLists = object : ExternalResource() {
        override fun before() {
            // commit writes synchronously, so the lists are stored before the order 2 rule starts
            // the activity.
            ApplicationProvider.getApplicationContext<Context>()
                .getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE).edit()
                .putString(
                    "lists_data",
                    """{"Default Playlist":[{"subjectId":"1001","title":"Iron Meridian","subjectType":1,""" +
                        """"image":"/images/posters/1001.jpg","detailed_path":"iron-meridian"}],"Weekend":[]}"""
                ).commit()
        }
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()

    // The sidebar keeps focus after the click that opened My Lists and, expanded, covers the
    // left of the content; a D-pad press (the click action) reaches the item whatever lies above it.
    private fun SemanticsNodeInteraction.press() = performSemanticsAction(SemanticsActions.OnClick)

    private fun openMyLists() {
        rule.onNodeWithContentDescription("My Lists").performClick()
        // The seeded default list on screen shows the saved prefs were read.
        rule.onNodeWithText("Default Playlist").assertExists()
    }

    // New and renamed lists go to the end, below the fold of the lazy column.
    private fun scrollTo(text: String) = rule.onNode(keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .performScrollToNode(hasText(text))

    @Test
    fun createsRenamesAndDeletesAList() {
        openMyLists()
        scrollTo("Weekend")
        // Two seeded lists out of the limit of seven.
        rule.onNodeWithText("2/7 lists").assertExists()

        rule.onNodeWithContentDescription("New list name").performTextInput("Horror")
        rule.onNodeWithText("Create List").performClick()
        rule.onNodeWithText("3/7 lists").assertExists()
        // The new list is placed at the end, so it must be scrolled into view.
        scrollTo("Horror")

        rule.onNodeWithContentDescription("Rename Horror").press()
        rule.onNodeWithContentDescription("New name for Horror").performTextReplacement("Scary")
        rule.onNodeWithText("Save").performClick()
        scrollTo("Scary")
        // The rename replaces the list in place of keeping a copy under the old name.
        rule.onNodeWithText("Horror").assertDoesNotExist()

        rule.onNodeWithContentDescription("Delete Scary").press()
        rule.onNodeWithText("Scary").assertDoesNotExist()
        scrollTo("2/7 lists")
        // The default list offers no Rename control.
        rule.onNodeWithContentDescription("Rename Default Playlist").assertDoesNotExist()
    }

    @Test
    fun savedTitleOpensItsDetailsAndRemovingItEmptiesTheLists() {
        openMyLists()
        // (1) counts the single seeded title in Default Playlist.
        rule.onNodeWithText("(1)").assertExists()
        rule.onNodeWithContentDescription("Iron Meridian").press()
        rule.waitFor(hasText("decommissioned navigator", substring = true))
        rule.onNodeWithContentDescription("Back").performClick()

        rule.onNodeWithContentDescription("Remove Iron Meridian from Default Playlist").press()
        // With the title gone, both lists show their own empty placeholder, and the screen adds an
        // overall empty message.
        assertEquals(2, rule.onAllNodesWithText("No titles in this list yet").fetchSemanticsNodes().size)
        rule.onNodeWithText("Your lists are empty").assertExists()
        rule.onNodeWithText("Explore Movies").performClick()
        // Explore Movies leads back to the home feed.
        rule.waitFor(hasText("Popular Series", substring = true))
    }
}

@RunWith(AndroidJUnit4::class)
class FavoritesViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Only id, title, type 1 and path are set; list contents are compared by subjectId.
     */
    private fun subject(id: Int) = Subject("$id", "Title $id", null, null, null, null, null, 1, null, null, "path-$id")

    @Test
    fun keepsAtMostSevenListsAndProtectsTheDefaultOne() {
        val vm = FavoritesViewModel(app)
        (1..8).forEach { vm.createList("L$it") }
        vm.createList("L1")
        assertEquals(listOf("Default Playlist") + (1..6).map { "L$it" }, vm.lists.value.keys.toList())

        // Renaming or deleting the default list is refused, as are renaming onto an existing name
        // and a blank name. Only L1 to First succeeds, and the renamed list moves to the end.
        vm.renameList("Default Playlist", "Mine")
        vm.deleteList("Default Playlist")
        vm.renameList("L1", "L2")
        vm.renameList("L1", " ")
        vm.renameList("L1", "First")
        vm.deleteList("L2")
        assertEquals(
            listOf("Default Playlist", "L3", "L4", "L5", "L6", "First"),
            vm.lists.value.keys.toList()
        )
        // A fresh view model reads what the first one saved.
        assertEquals(vm.lists.value, FavoritesViewModel(app).lists.value)
    }

    @Test
    fun aListHoldsTenTitlesNewestFirstAndToggleRemoves() {
        val vm = FavoritesViewModel(app)
        vm.createList("Weekend")
        (1..11).forEach { vm.toggleMovieInList("Weekend", subject(it)) }
        assertEquals((10 downTo 1).map { "$it" }, vm.lists.value["Weekend"]!!.map { it.subjectId })

        // Toggling a title already in the list removes it, leaving 9.
        vm.toggleMovieInList("Weekend", subject(5))
        assertEquals(9, vm.lists.value["Weekend"]!!.size)
        // An unknown list name lands in the default list.
        vm.toggleMovieInList("Gone", subject(42))
        assertEquals(listOf("42"), vm.lists.value["Default Playlist"]!!.map { it.subjectId })
        assertEquals(false, vm.lists.value.containsKey("Gone"))
    }
}
