/*
 * Exercises the player screen end to end inside MainActivity. openPlayer searches for "iron",
 * opens Iron Meridian and presses Watch Now. startPage then finds the WebView in the view tree,
 * reports its page as finished, and waits until a script has been evaluated. answer reads the
 * reqId from that last script and posts a STREAM_DATA or STREAM_ERROR message through the
 * ReactNativeWebView JavaScript interface. The ExoPlayer is found as a SurfaceView's tag, so the
 * playing url is read straight from it. Each test first clears the saved dub, so one test's choice
 * does not carry into the next.
 */
package com.bradavel.app.ui.screens.player

import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.R
import com.bradavel.app.StubServer
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.local.SelectedDubPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class TvPlayerScreenTest {
    @get:Rule(order = 0)
    val server = StubServer()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    // Stream urls on the stand-in server: they answer 404 at once, which ExoPlayer only logs.
    private val base get() = server.context.getString(R.string.api_base_url)

    @Before
    fun forgetSavedDub() = PlayerHistoryStore.setSelectedDub(server.context, null)

    @Test
    fun watchNowPlaysTheHighestQualityAndThePickerSwitchesIt() {
        openPlayer()
        // The streams arrive as 720, 1080 and 480, and playback must start on 1080.
        answer(
            "STREAM_DATA",
            """"data":{"streams":[{"id":"a","resolutions":"720","url":"${base}s/720.mp4"},
              {"id":"b","resolutions":"1080","url":"${base}s/1080.mp4"},
              {"id":"c","resolutions":"480","url":"${base}s/480.mp4"}]}"""
        )
        assertEquals("${base}s/1080.mp4", playingUrl())

        showControls()
        rule.onNodeWithText("Quality").performClick()
        rule.onNodeWithText("Video Quality").assertExists()
        // Reads each label's top edge in root coordinates. If the sorted list equals the original,
        // the picker lists the qualities highest first.
        val rows = listOf("1080p", "720p", "480p").map {
            rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        assertEquals(rows.sorted(), rows)
        rule.onNodeWithText("480p").performClick()
        // waitForIdle lets the switch reach the player before its url is read.
        rule.waitForIdle()
        assertEquals("${base}s/480.mp4", playingUrl())
        // Picking a quality also closes the picker.
        rule.onAllNodesWithText("Video Quality").assertCountEquals(0)

        // Back closes an open picker first, then the player.
        showControls()
        rule.onNodeWithText("Quality").performClick()
        // The first back only closes the picker; the player's surface is still present afterwards.
        pressBack()
        rule.onAllNodesWithText("Video Quality").assertCountEquals(0)
        assertTrue(surfacePlayer() != null)
        pressBack()
        // The second back leaves the player, and Watch Now is shown again.
        waitFor { rule.onAllNodesWithText("Watch Now") }
    }

    @Test
    fun aStreamErrorShowsTheMessage() {
        openPlayer()
        // Before any answer arrives, the screen shows its loading text.
        rule.onNodeWithText("Loading…").assertExists()
        // The STREAM_ERROR answer to the pending reqId switches the screen to its unavailable
        // text.
        answer("STREAM_ERROR", """"error":"HTTP 403 invalid-json=true"""")
        rule.onNodeWithText("Stream unavailable").assertExists()
    }

    @Test
    fun aChosenDubIsSavedAndAppliedOnTheNextOpening() {
        openPlayer()
        // One stream is enough, since this test is about the audio picker.
        answer("STREAM_DATA", """"data":{"streams":[{"id":"a","resolutions":"1080","url":"${base}s/en.mp4"}]}""")
        showControls()
        rule.onNodeWithText("Audio").performClick()
        rule.onNodeWithText("Audio Language").assertExists()
        rule.onNodeWithText("French").performClick()
        rule.waitForIdle()
        // The whole chosen dub is stored in PlayerHistoryStore as soon as it is picked.
        assertEquals(SelectedDubPref("French", "1016", "iron-meridian-french"), PlayerHistoryStore.selectedDub.value)
        // The dub's own streams are requested at once.
        assertTrue(lastScript().contains("\"1016\""))

        pressBack()
        waitFor { rule.onAllNodesWithText("Watch Now") }
        rule.onNodeWithText("Watch Now").performClick()
        startPage()
        // On the next opening the first script already carries iron-meridian-french, so the saved
        // dub applies without picking it again.
        assertTrue(lastScript().contains("\"iron-meridian-french\""))
    }

    private fun openPlayer() {
        rule.onNodeWithContentDescription("Search").performClick()
        // The search field is the node with a set-text action, and the IME action submits the
        // query.
        rule.onNode(hasSetTextAction()).performTextInput("iron")
        rule.onNode(hasSetTextAction()).performImeAction()
        // Results load asynchronously, so this polls until the Iron Meridian poster exists.
        waitFor { rule.onAllNodesWithContentDescription("Iron Meridian") }
        rule.onAllNodesWithContentDescription("Iron Meridian").onFirst().performClick()
        waitFor { rule.onAllNodesWithText("Watch Now") }
        rule.onNodeWithText("Watch Now").performClick()
        startPage()
    }

    /** Plays the page: it finishes loading, and the first request goes out once the dubs are known. */
    private fun startPage() {
        // The WebView appears only after Watch Now, so it is polled for.
        rule.waitUntil(10_000) { webView() != null }
        val webView = webView()!!
        (shadowOf(webView).webViewClient as PlayerWebViewClient).onPageFinished(webView, "https://page/")
        // Robolectric's shadow records the last script; until it is set there is no reqId to
        // answer.
        rule.waitUntil(10_000) { shadowOf(webView).lastEvaluatedJavascript != null }
    }

    private fun answer(type: String, payload: String) {
        val webView = webView()!!
        // The reqId must match the request last sent, so it is parsed from that script. !! ends
        // the test if no request is pending.
        val reqId = Regex("""reqId: '(\d+)'""").find(lastScript())!!.groupValues[1]
        val bridge = shadowOf(webView).getJavascriptInterface("ReactNativeWebView") as BridgeInterface
        // The payload is spliced in after type and reqId as extra JSON fields, which is why
        // callers pass it without braces.
        bridge.postMessage("""{"type":"$type","reqId":"$reqId",$payload}""")
        // Idles the main looper so the message is handled before Compose settles.
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    private fun showControls() {
        // The seek-back button exists only while the controls are visible, so the key is sent only
        // when it is missing.
        if (rule.onAllNodesWithContentDescription("Seek back 10 seconds").fetchSemanticsNodes().isEmpty()) {
            rule.runOnUiThread {
                // A DPAD_UP key-down on the decor view brings up the controls.
                rule.activity.window.decorView.dispatchKeyEvent(
                    android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP)
                )
            }
            rule.waitForIdle()
        }
    }

    private fun pressBack() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    private fun waitFor(nodes: () -> SemanticsNodeInteractionCollection) =
        rule.waitUntil(10_000) { nodes().fetchSemanticsNodes().isNotEmpty() }

    /**
     * Throws via !! when no WebView is in the tree.
     */
    private fun lastScript(): String = shadowOf(webView()!!).lastEvaluatedJavascript

    /**
     * Returns null when there is no player surface or nothing is loaded.
     */
    private fun playingUrl(): String? = surfacePlayer()?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun webView(): WebView? = find(rule.activity.window.decorView) { it is WebView } as WebView?

    private fun surfacePlayer(): ExoPlayer? =
        (find(rule.activity.window.decorView) { it is SurfaceView && it.tag is ExoPlayer })?.tag as ExoPlayer?

    private fun find(view: View, match: (View) -> Boolean): View? {
        // Depth-first search of the view tree. It returns the first match, checking a parent
        // before its children.
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
