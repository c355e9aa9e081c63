package com.bradavel.app.ui.screens.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.models.FilterRequest
import com.bradavel.app.data.models.Subject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FilterViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow<FilterUiState>(FilterUiState.Loading)
    val uiState: StateFlow<FilterUiState> = _uiState.asStateFlow()

    private var currentPage = 1
    private var isFetchingMore = false
    private val allItems = mutableListOf<Subject>()
    private var loadJob: Job? = null

    /**
     * A refresh restarts at page 1, drops earlier items and cancels a page fetch still running;
     * otherwise the current page is appended.
     */
    fun loadFilterData(channelId: Int, genre: String?, isRefresh: Boolean = false) {
        if (isRefresh) {
            loadJob?.cancel()
            currentPage = 1
            allItems.clear()
            _uiState.value = FilterUiState.Loading
        }

        loadJob = viewModelScope.launch {
            try {
                val request = FilterRequest(
                    page = currentPage,
                    channelId = channelId,
                    genre = genre
                )
                val response = ApiClient.service.getFilteredSubjects(request)

                if (response.code == 0 && response.data?.items != null) {
                    val newItems = response.data.items.distinctBy { it.subjectId }
                    allItems.addAll(newItems)
                    
                    // A full page suggests more results are available
                    val hasMore = response.data.items.size >= request.perPage

                    // De-duplicate again because the same subjectId can arrive on different pages.
                    _uiState.value = FilterUiState.Success(
                        items = allItems.distinctBy { it.subjectId },
                        hasMore = hasMore
                    )
                } else {
                    // Failures past page 1 keep the existing Success so loaded items stay visible,
                    // and step the page back so the next loadMore asks for it again.
                    if (currentPage == 1) {
                        _uiState.value = FilterUiState.Error("No content found")
                    } else {
                        currentPage--
                    }
                }
            } catch (e: Exception) {
                // A cancelled fetch may still come back with its network error: drop it too.
                ensureActive()
                if (currentPage == 1) {
                    _uiState.value = FilterUiState.Error(e.message ?: "Failed to load content")
                } else {
                    currentPage--
                }
            } finally {
                // Reset even on failure, or loadMore would stay blocked.
                isFetchingMore = false
            }
        }
    }

    fun loadMore(channelId: Int, genre: String?) {
        val state = _uiState.value
        // Only one page fetch at a time, and only after a Success that reported more.
        if (isFetchingMore || state !is FilterUiState.Success || !state.hasMore) return
        
        // Set before launching so repeated calls during the fetch return early.
        isFetchingMore = true
        currentPage++
        loadFilterData(channelId, genre, isRefresh = false)
    }
}
