/*
 * Holds the search screen's state as read-only StateFlows backed by private mutable ones, and
 * moves the view between popular searches, debounced suggestions and full results. Popular
 * searches load at construction. Typing cancels and restarts a 400 ms suggestion request, and
 * performSearch cancels any earlier search before filtering the reply. suggestJob and searchJob
 * each hold the single in-flight job of their kind, so every new call replaces the previous one.
 * API replies count only when their code is 0.
 */
package com.bradavel.app.ui.screens.search

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.models.PopularSearchItem
import com.bradavel.app.data.models.SearchRequest
import com.bradavel.app.data.models.SearchSuggestItem
import com.bradavel.app.data.models.Subject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _popularSearches = MutableStateFlow<List<PopularSearchItem>>(emptyList())
    val popularSearches: StateFlow<List<PopularSearchItem>> = _popularSearches.asStateFlow()

    private val _suggestions = MutableStateFlow<List<SearchSuggestItem>>(emptyList())
    val suggestions: StateFlow<List<SearchSuggestItem>> = _suggestions.asStateFlow()

    private val _results = MutableStateFlow<List<Subject>>(emptyList())
    val results: StateFlow<List<Subject>> = _results.asStateFlow()

    private val _viewMode = MutableStateFlow(SearchViewMode.POPULAR)
    val viewMode: StateFlow<SearchViewMode> = _viewMode.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var suggestJob: Job? = null
    private var searchJob: Job? = null

    /**
     * Runs on creation, so the POPULAR view, which is the starting mode, has data without any call
     * from the screen.
     */
    init {
        fetchPopularSearches()
    }

    fun fetchPopularSearches() {
        viewModelScope.launch {
            try {
                val resp = ApiClient.service.getEveryoneSearching()
                // Only a code of 0 replaces the list; any other code or exception keeps the
                // previous one, which starts empty.
                if (resp.code == 0) {
                    _popularSearches.value = resp.data?.everyoneSearch ?: emptyList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every keystroke updates the query at once, while suggestions are fetched only after the
     * input pauses.
     */
    fun onQueryChange(newQuery: String) {
        _query.value = newQuery
        if (newQuery.isBlank()) {
            suggestJob?.cancel()
            _suggestions.value = emptyList()
            // A shown result list stays put while the user edits the query; only clearSearch moves
            // the mode out of RESULTS.
            if (_viewMode.value != SearchViewMode.RESULTS) {
                _viewMode.value = SearchViewMode.POPULAR
            }
        } else {
            if (_viewMode.value != SearchViewMode.RESULTS) {
                _viewMode.value = SearchViewMode.SUGGESTIONS
            }
            // Cancelling the pending job restarts the 400 ms wait: typing a, ab and abc within
            // that time sends one request, for abc.
            suggestJob?.cancel()
            suggestJob = viewModelScope.launch {
                delay(400) // Debounce
                try {
                    val resp = ApiClient.service.getSearchSuggest(
                        SearchRequest(keyword = newQuery, perPage = 10)
                    )
                    if (resp.code == 0) {
                        _suggestions.value = resp.data?.items ?: emptyList()
                    }
                } catch (e: Exception) {
                    // Suggestion errors are ignored
                }
            }
        }
    }

    fun performSearch(keyword: String) {
        // Blank keywords are ignored, leaving the mode, results and loading state unchanged.
        if (keyword.isBlank()) return
        _query.value = keyword
        _isLoading.value = true
        _error.value = null
        // State changes before the request starts, so the screen shows loading in RESULTS mode at
        // once.
        _viewMode.value = SearchViewMode.RESULTS

        // Log search event to Firebase Analytics
        val bundle = Bundle().apply { putString("search_term", keyword) }
        Firebase.analytics.logEvent("search", bundle)

        // A newer search cancels the one still running, so its late answer can't replace this one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            try {
                val resp = ApiClient.service.performSearch(SearchRequest(keyword = keyword))
                if (resp.code == 0) {
                    // With subjectIds 7, null, 7, 9 the list becomes 7, 9; distinctBy keeps the
                    // first item for each id.
                    val items = resp.data?.items ?: emptyList()
                    // Drop items without an id, de-duplicate by id
                    _results.value = items.filter { it.subjectId != null }
                        .distinctBy { it.subjectId }
                } else {
                    // Previous results are not cleared here, so they stay alongside the error
                    // message.
                    _error.value = "Search failed with code ${resp.code}"
                }
            } catch (e: Exception) {
                // A cancelled fetch may still come back with its network error: drop it too.
                ensureActive()
                _error.value = "Something went wrong while searching. Please try again."
                e.printStackTrace()
            } finally {
                // Loading is cleared after success, an error code or an exception alike; a
                // cancelled search leaves it to the newer one.
                if (isActive) _isLoading.value = false
            }
        }
    }

    /**
     * Popular searches are not fetched again; the list loaded at init is shown again.
     */
    fun clearSearch() {
        _query.value = ""
        _viewMode.value = SearchViewMode.POPULAR
        _results.value = emptyList()
        _suggestions.value = emptyList()
    }
}
