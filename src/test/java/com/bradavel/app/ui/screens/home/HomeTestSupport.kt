package com.bradavel.app.ui.screens.home

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import com.bradavel.app.data.models.OperatingItem
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf

/** The home feed's LazyColumn (or, once it replaces the feed, the filter grid). */
internal val verticalList = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

/** A subject row's LazyRow; the banner scrolls too but is no lazy list. */
internal val lazyRow = hasScrollToIndexAction() and
    SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)

/** Waits on a view model's state; the main looper is run so that answers already in reach it. */
internal fun ComposeTestRule.awaitState(condition: () -> Boolean) =
    waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/** The view model MainScreen shares with the home route (owned by the activity). */
internal fun ComponentActivity.homeViewModel() = ViewModelProvider(this)[HomeViewModel::class.java]

internal fun ComponentActivity.homeFeed(): List<OperatingItem> =
    (homeViewModel().uiState.value as HomeUiState.Success).operatingList

/** The shipped catalogue with [edit] applied, for a StubServer serving a variant. */
internal fun catalogueWith(edit: (JsonObject) -> Unit): String {
    val json = JsonParser.parseString(HomeFeedTest::class.java.getResource("/catalogue.json")!!.readText()).asJsonObject
    edit(json)
    return json.toString()
}

internal fun JsonObject.ads(): List<JsonObject> = getAsJsonArray("ads").map { it.asJsonObject }

internal fun JsonObject.keepAds(vararg ids: String) =
    add("ads", JsonArray().also { kept -> ads().filter { it["id"].asString in ids }.forEach(kept::add) })
