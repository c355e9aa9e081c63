package com.bradavel.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Not a test (surefire's default includes skip it): build/start runs it to start MainActivity
 * under Robolectric against the stand-in server that the script has started, and prints what
 * the first screen shows.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Popular Series").fetchSemanticsNodes().isNotEmpty() }
        val shown = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { shown += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { shown += "[$it]" }
            node.children.forEach(::collect)
        }
        collect(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("MainActivity shows:\n" + shown.joinToString("\n") { "  $it" })
    }
}
