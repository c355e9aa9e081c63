/*
 * Launches MainActivity against the stub catalogue server. It checks that the four sidebar entries
 * exist by content description, then that choosing Search brings up Trending Now.
 */
package com.bradavel.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * Order 0 starts the server before the activity rule launches MainActivity, so the first
     * screen's requests reach it.
     */
    @get:Rule(order = 0)
    val server = StubServer()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsWithTheSidebarAndNavigatesToSearch() {
        listOf("Home", "Search", "My Lists", "Continue Watching").forEach {
            rule.onNodeWithContentDescription(it).assertExists()
        }
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNodeWithText("Trending Now").assertExists()
    }
}
