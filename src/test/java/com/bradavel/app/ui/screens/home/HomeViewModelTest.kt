/*
 * Checks HomeViewModel inside the running MainActivity against StubServer. @Before waits for the
 * first Success and keeps the second row's subjects as sample data. Tests then change what the
 * view model reads, either the home cache file's contents and age or the recommendation
 * preferences. They reload through fetchHomeData or refreshPersonalizationRows and wait for a
 * fresh Success before reading titles. Banner rotation is checked by advancing the main looper and
 * watching AppLogStore.
 */
package com.bradavel.app.ui.screens.home

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.MainActivity
import com.bradavel.app.StubServer
import com.bradavel.app.data.local.RecommendationCache
import com.bradavel.app.data.models.OperatingItem
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.debug.AppLogStore
import com.google.gson.Gson
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** HomeViewModel's rules, on the view model the running app uses. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class HomeViewModelTest {
    @get:Rule(order = 0) val server = StubServer()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private lateinit var viewModel: HomeViewModel
    private lateinit var subjects: List<Subject>

    @Before
    fun feedLoaded() {
        viewModel = rule.activity.homeViewModel()
        // Index 0 is the banner, so index 1 is the first subject row; its subjects fill the rows
        // these tests build.
        subjects = awaitFeed()[1].subjects!!
    }

    private fun awaitFeed(): List<OperatingItem> {
        rule.awaitState { viewModel.uiState.value is HomeUiState.Success }
        return rule.activity.homeFeed()
    }

    private fun titles() = rule.activity.homeFeed().map { it.title }

    private fun reload(): List<String?> {
        // The shown state is kept so the wait can tell the new Success from the current one by
        // identity.
        val shown = viewModel.uiState.value
        viewModel.fetchHomeData()
        // The reload passes Loading, so what it ends in is a new Success.
        rule.awaitState { viewModel.uiState.value.let { it !== shown && it is HomeUiState.Success } }
        return titles()
    }

    @Test
    fun theCachedFeedIsUsedFor24HoursWithoutItsPersonalizedRows() {
        val cache = File(rule.activity.cacheDir, "home_cache.json")
        // Builds a row with the given id and title, reusing the sample subjects and leaving the
        // other fields null.
        fun row(id: String, title: String) = OperatingItem(id, title, "SUBJECTS_MOVIE", null, null, subjects, null, null)
        // The cache holds a REC_1 row and an ordinary row. Only the ordinary one is expected back.
        cache.writeText(Gson().toJson(listOf(row("REC_1", "More Like Old"), row("op-cached", "Cached Row"))))
        // At 23 hours old the cache is inside the 24-hour window, so the reload serves it.
        cache.setLastModified(System.currentTimeMillis() - 23 * HOUR)
        assertEquals(listOf("Cached Row"), reload())
        // At 25 hours old the cache is past the window, so the reload goes to the server and the
        // shipped rows return.
        cache.setLastModified(System.currentTimeMillis() - 25 * HOUR)
        assertTrue("Popular Series" in reload())
    }

    @Test
    fun moreLikeRowsFollowThePopularRowsAndAreReplacedOnMerge() {
        // The two More Like rows are placed apart, after Popular Movie and after Anime, rather
        // than next to each other.
        recommend("A", "B")
        assertEquals(
            listOf("Featured", "Popular Series", "Popular Movie", "More Like A", "Anime", "More Like B", "SA Drama"),
            reload().take(7),
        )
        recommend("C")
        // This merges without a full reload. The old More Like rows go, and C takes the first
        // slot.
        viewModel.refreshPersonalizationRows()
        rule.awaitState { "More Like C" in titles() }
        assertEquals(listOf("Popular Movie", "More Like C", "Anime", "SA Drama"), titles().subList(2, 6))
        // 11 is the 10 base rows plus one More Like row, so A and B are gone and not merely moved.
        assertEquals(11, titles().size)
    }

    @Test
    fun theBannerHoldsOneAdFirstAndTwoBannerAdsRotate() {
        // Looks up the banner row by type on each call, so it reads the state as of that moment.
        fun bannerItems() = rule.activity.homeFeed().first { it.type == "BANNER" }.banner!!.items!!
        val before = bannerItems()
        assertNotNull(before[0].ad)
        // Exactly one banner item carries an ad, and it sits in slot 0.
        assertEquals(1, before.count { it.ad != null })

        AppLogStore.clear()
        // 35 s of main-looper time lets the rotation timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35))
        rule.awaitState { AppLogStore.entries.any { it.message == ROTATING } }
        val after = bannerItems()
        assertNotNull(after[0].ad)
        assertEquals(1, after.count { it.ad != null })
        // After rotation the ad is still alone in slot 0, and the banner keeps the same number of
        // items.
        assertEquals(before.size, after.size)
    }

    /** Fresh personalization for these parent titles, as RecommendationStore keeps it. */
    private fun recommend(vararg parents: String) {
        // Each parent becomes an entry with that string in its first two fields, the first three
        // sample subjects, and the current time, so it counts as fresh.
        val recs = parents.map { RecommendationCache(it, it, subjects.take(3), System.currentTimeMillis()) }
        // Writes to the preferences file and keys the app reads. commit rather than apply means
        // the write has finished before the reload reads it.
        rule.activity.getSharedPreferences("recommendation_prefs", Context.MODE_PRIVATE).edit()
            .putString("cached_recs", Gson().toJson(recs))
            .putLong("last_personalization_at", System.currentTimeMillis())
            .commit()
    }

    private companion object {
        /**
         * One hour in milliseconds, used to set the cache file's age.
         */
        const val HOUR = 60 * 60 * 1000L
    }
}
