/*
 * Drives FilterViewModel directly against the StubServer rule, with no activity around it. Each
 * test starts a load, then runs the main looper until uiState reaches the wanted shape, and checks
 * items, hasMore or the error text. The tests depend on call order: loadFilterData with isRefresh
 * comes first, and loadMore then asks for the following page. Stopping and restarting the server
 * between calls makes chosen fetches fail.
 */
package com.bradavel.app.ui.screens.home

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bradavel.app.StubServer
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.waitOnMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FilterViewModelTest {
    @get:Rule
    val server = StubServer()

    /**
     * Built from the application context rather than an activity. JUnit makes a new test instance
     * for each test method, so each test gets its own view model.
     */
    private val viewModel = FilterViewModel(ApplicationProvider.getApplicationContext<Application>())

    /**
     * Runs the main looper until done accepts the current state, then returns that state. Callers
     * cast the result, so a state of the wrong kind ends the test with a ClassCastException.
     */
    private fun awaitState(done: (FilterUiState) -> Boolean): FilterUiState {
        waitOnMainLooper { done(viewModel.uiState.value) }
        return viewModel.uiState.value
    }

    @Test
    fun pagesThroughAGenreToItsEnd() {
        viewModel.loadFilterData(1006, "Drama", isRefresh = true)
        val first = awaitState { it is FilterUiState.Success } as FilterUiState.Success
        assertEquals(28, first.items.size)
        assertTrue(first.hasMore)

        viewModel.loadMore(1006, "Drama")
        // Waiting for any state other than first catches the appended page. The 35 is the 28 items
        // of page one plus 7 more, counted by distinct subjectId so that a repeated item would
        // lower the count.
        val last = awaitState { it != first } as FilterUiState.Success
        assertEquals(35, last.items.distinctBy { it.subjectId }.size)
        assertTrue(last.items.all { "Drama" in it.genre!!.split(",") })
        assertFalse(last.hasMore)
    }

    @Test
    fun aFailedFirstPageShowsAnError() {
        viewModel.loadFilterData(999, null, isRefresh = true)
        // The first argument 999 gets no items back, and the state settles on Error with exactly
        // this message.
        assertEquals(FilterUiState.Error("No content found"), awaitState { it !is FilterUiState.Loading })

        server.stop()
        viewModel.loadFilterData(1006, null, isRefresh = true)
        // With the server down, the wait requires a message other than the empty-result one, so a
        // network failure must be told apart from an empty answer.
        assertTrue(awaitState { it is FilterUiState.Error && it.message != "No content found" } is FilterUiState.Error)
    }

    /**
     * Waits until OkHttp's dispatcher has no call in flight, so a request has surely finished
     * before the server is changed.
     */
    private fun awaitNoCalls() = waitOnMainLooper { ApiClient.httpClient.dispatcher.runningCallsCount() == 0 }

    @Test
    fun aFailedPageIsAskedForAgainAndARefreshDropsAPageStillLoading() {
        viewModel.loadFilterData(1006, "Drama", isRefresh = true)
        awaitState { it is FilterUiState.Success }
        server.stop()
        viewModel.loadMore(1006, "Drama")
        // The failed page-2 fetch must be over before the restart; otherwise it could reach the
        // restarted server and succeed.
        awaitNoCalls()
        server.restart()
        // loadMore returns early until the failed fetch has finished, then asks for page 2 again.
        val next = awaitState {
            viewModel.loadMore(1006, "Drama")
            it is FilterUiState.Success && !it.hasMore
        } as FilterUiState.Success
        // 35 means page 2 was appended once, despite loadMore being called on every poll.
        assertEquals(35, next.items.size)

        viewModel.loadFilterData(1006, "Drama", isRefresh = true)
        awaitState { it is FilterUiState.Success }
        viewModel.loadMore(1006, "Drama")
        // A Horror refresh is issued while the Drama page-2 request is running. Once all calls
        // end, only the 6 Horror items may remain, so the late Drama page must not be appended.
        viewModel.loadFilterData(1006, "Horror", isRefresh = true)
        awaitNoCalls()
        val horror = awaitState { it is FilterUiState.Success } as FilterUiState.Success
        assertEquals(6, horror.items.size)
        assertTrue(horror.items.all { "Horror" in it.genre!!.split(",") })
    }
}
