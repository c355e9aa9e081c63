/*
 * Checks the ad detail screen reached from the home banner. Its action button fires a browser view
 * intent for the ad's link, and both Close and back return to the feed with its sidebar. Each
 * class trims the stub catalogue to one ad before the activity starts, with the server rule
 * ordered ahead of the compose rule. AdWithoutUrlTest also gives its ad a banner image and expects
 * no action button, with focus on Close.
 */
package com.bradavel.app.ui.screens.ads

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.StubServer
import com.bradavel.app.ui.screens.home.ads
import com.bradavel.app.ui.screens.home.catalogueWith
import com.bradavel.app.ui.screens.home.keepAds
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.bradavel.app.waitFor
import androidx.compose.ui.test.hasText

private const val BOOTS = "Trailblazer Hiking Boots"
private const val BOOTS_TEXT = "Waterproof boots for every trail."

/** ad-101 is the only ad with a banner, so the banner always shows it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class TvAdDetailScreenTest {
    /**
     * Order 0 starts the server with the trimmed catalogue before order 1 launches MainActivity,
     * which loads its feed from that server.
     */
    @get:Rule(order = 0) val server = StubServer(catalogueWith { it.keepAds("ad-101") })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clicking the banner title opens the detail page. Two nodes then carry the title, the
     * description shows, and the sidebar's Search entry is gone.
     */
    private fun openTheBannerAd() {
        rule.waitFor(hasText(BOOTS))
        rule.onNodeWithText(BOOTS).performClick()
        rule.onAllNodesWithText(BOOTS).assertCountEquals(2)
        rule.onNodeWithText(BOOTS_TEXT).assertExists()
        rule.onNodeWithContentDescription("Search").assertDoesNotExist()
    }

    private fun assertBackOnTheFeed() {
        rule.onNodeWithText(BOOTS_TEXT).assertDoesNotExist()
        rule.onNodeWithText("Popular Series").assertExists()
        rule.onNodeWithContentDescription("Search").assertExists()
    }

    @Test
    fun itsButtonOpensTheAdsPageInTheBrowser() {
        openTheBannerAd()
        // The action button holds focus on arrival. Its click starts an ACTION_VIEW intent that
        // the shadow activity records instead of opening.
        rule.onNodeWithText("Shop Now").assertIsFocused().performClick()
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://shop.example.com/trailblazer-boots", started.dataString)
    }

    @Test
    fun closeAndBackReturnToTheFeedWithTheSidebar() {
        openTheBannerAd()
        rule.onNodeWithText("Close").performClick()
        assertBackOnTheFeed()
        openTheBannerAd()
        // Back is sent through the activity's dispatcher on the UI thread, the path the system
        // back key takes.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertBackOnTheFeed()
    }
}

/** ad-103 (no redirect url) given a banner, so it is the banner's ad. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class AdWithoutUrlTest {
    @get:Rule(order = 0) val server = StubServer(catalogueWith { catalogue ->
        catalogue.keepAds("ad-103")
        // The banner image is added to ads()[0], which the class comment takes to be ad-103 once
        // keepAds has run.
        catalogue.ads()[0].addProperty("ad_banner_url", "/images/ads/library-banner.jpg")
    })
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsNoButtonToFollow() {
        rule.waitFor(hasText("City Library Reading Week"))
        rule.onNodeWithText("City Library Reading Week").performClick()
        rule.onNodeWithText("Borrow five books, get a free tote.").assertExists()
        rule.onNodeWithText("Learn More").assertDoesNotExist()
        // With no button to show, focus lands on Close.
        rule.onNodeWithText("Close").assertIsFocused()
    }
}
