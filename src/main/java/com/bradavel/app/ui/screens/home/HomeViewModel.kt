/*
 * Builds the home feed and publishes it through a state flow that moves from Loading to Success or
 * Error. fetchHomeData reads a JSON cache file less than a day old, or else calls the API, keeping
 * banners plus a fixed set of titled rows and renaming two of them. Only that filtered list is
 * cached. Every Success built from cache or API then passes through mergePersonalizedRows and
 * injectAdsIntoBanners, so REC_ rows and ad banner items are rebuilt on each build rather than
 * stored. A coroutine started at construction swaps the banner ad every 30 seconds once a Success
 * state exists.
 */
package com.bradavel.app.ui.screens.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.bradavel.app.data.api.AdService
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.local.RecommendationCache
import com.bradavel.app.data.local.RecommendationStore
import com.bradavel.app.data.models.Ad
import com.bradavel.app.data.models.BannerItem
import com.bradavel.app.data.models.BannerParent
import com.bradavel.app.data.models.OperatingItem
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val cacheFile by lazy {
        File(application.cacheDir, "home_cache.json")
    }

    /**
     * Compared in fetchHomeData against the cache file's age, so a file modified 86,400,000 ms or
     * more before now counts as stale.
     */
    private val CACHE_DURATION = 24L * 60 * 60 * 1000 // 24 hours in milliseconds

    init {
        // Both calls only launch coroutines in viewModelScope, so the rotation loop starts while
        // the first fetch is still running and must poll for Success.
        fetchHomeData()
        startAdRotation()
    }

    private fun startAdRotation() {
        viewModelScope.launch {
            // Wait until we have a successful UI state
            while (_uiState.value !is HomeUiState.Success) {
                // If every fetch ends in Error, this loop keeps polling once a second until the
                // scope is cancelled.
                delay(1000)
            }
            
            while (true) {
                delay(30_000) // 30 seconds
                val currentState = _uiState.value
                // A refetch may have put the state back to Loading or Error since the last tick,
                // and that tick is then skipped.
                if (currentState is HomeUiState.Success) {
                    try {
                        val ads = AdService.getAds(getApplication())
                        // Rotation needs more than one ad with a banner URL, because with a single
                        // usable ad the random pick could only repeat the one already shown.
                        if (ads.count { !it.adBannerUrl.isNullOrBlank() } > 1) {
                            val updatedList = injectAdsIntoBanners(currentState.operatingList, ads)
                            // The rebuilt list does not grow across ticks, because
                            // injectAdsIntoBanners removes the previous ad item before inserting
                            // the new one.
                            _uiState.value = HomeUiState.Success(updatedList)
                            AppLogger.d("HomeViewModel", "Rotating homepage ad banner", LogCategory.HOME)
                        }
                    } catch (e: Exception) {
                        // Ignore ad rotation errors
                    }
                }
            }
        }
    }

    fun refreshPersonalizationRows() {
        viewModelScope.launch {
            val current = _uiState.value
            // During Loading or Error there is no list to rebuild, so the call does nothing.
            if (current !is HomeUiState.Success) return@launch

            // Existing REC_ rows are removed first so that merging the current recommendations
            // does not add them a second time.
            val base = stripPersonalizedRows(current.operatingList)
            val recommendations = RecommendationStore.getPersonalizedRecommendations(getApplication())
            val ads = AdService.getAds(getApplication())
            _uiState.value = HomeUiState.Success(injectAdsIntoBanners(mergePersonalizedRows(base, recommendations), ads))
        }
    }

    /**
     * The Home button's reset: the feed starts over, read from the fresh cache (the network only
     * once the cache has aged), and passing through Loading lets the home screen show its first
     * row and hand focus back to the banner.
     */
    fun clearIntent() {
        fetchHomeData()
    }

    fun fetchHomeData(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Setting Loading first also makes the rotation loop skip its ticks until this fetch
            // finishes.
            _uiState.value = HomeUiState.Loading
            
            // Check cache first if not forcing refresh
            if (!forceRefresh && cacheFile.exists()) {
                val lastModified = cacheFile.lastModified()
                val now = System.currentTimeMillis()
                
                // For example, a file written 10 hours ago is 36,000,000 ms old, which is below
                // the limit, so the cache is used.
                if (now - lastModified < CACHE_DURATION) {
                    try {
                        val cachedJson = cacheFile.readText()
                        val type = object : TypeToken<List<OperatingItem>>() {}.type
                        val parsedList: List<OperatingItem> = Gson().fromJson(cachedJson, type)
                        
                        // Drop any personalized rows before merging fresh recommendations
                        val filteredCached = stripPersonalizedRows(parsedList)
                        val personalized = RecommendationStore.getPersonalizedRecommendations(getApplication())
                        val ads = AdService.getAds(getApplication())
                        _uiState.value = HomeUiState.Success(injectAdsIntoBanners(mergePersonalizedRows(filteredCached, personalized), ads))
                        // Any exception while reading or parsing is logged and control falls
                        // through to the network request below.
                        return@launch
                    } catch (e: Exception) {
                        AppLogger.e("HomeViewModel", "Cache read failed", e, LogCategory.HOME)
                    }
                }
            }
            
            try {
                val response = ApiClient.service.getHomeData()
                // A response counts as success only with code 0 and a non-null operatingList;
                // anything else becomes an Error state carrying the server message.
                if (response.code == 0 && response.data?.operatingList != null) {
                    val allowedTitles = listOf(
                        "Popular Series",
                        "Popular Movie",
                        "Anime[English Dubbed]",
                        "SA Drama",
                        "K-Drama",
                        "Action Movies",
                        "Horror Movies",
                        "Must-watch Black Shows"
                    )
                    
                    // Always filter the fetched API data, but maintain Banners
                    val list = response.data.operatingList.filter { 
                        // BANNER rows are kept whatever their title; other rows need an exact
                        // match with the API title.
                        it.type == "BANNER" || it.title in allowedTitles 
                    }.map { item ->
                        val newTitle = when(item.title) {
                            "Anime[English Dubbed]" -> "Anime"
                            "Must-watch Black Shows" -> "Black Shows"
                            else -> item.title
                        }
                        // The renaming runs after the title filter, so the filter sees the API
                        // titles; the two anchor titles used by mergePersonalizedRows are not
                        // renamed.
                        item.copy(title = newTitle)
                    }
                    
                    val personalized = RecommendationStore.getPersonalizedRecommendations(getApplication())
                    val ads = AdService.getAds(getApplication())
                    val mergedList = injectAdsIntoBanners(mergePersonalizedRows(list, personalized), ads)
                    
                    // Cache the filtered list without personalized rows or ads
                    try {
                        // The cache holds the list without recommendations or ads, so a later
                        // cache read adds the current ones again.
                        cacheFile.writeText(Gson().toJson(list))
                    } catch (e: Exception) {
                        AppLogger.e("HomeViewModel", "Failed to write cache", e, LogCategory.HOME)
                    }
                    
                    _uiState.value = HomeUiState.Success(mergedList)
                } else {
                    _uiState.value = HomeUiState.Error(response.message ?: "Unknown API Error")
                }
            } catch (e: Exception) {
                AppLogger.e("HomeViewModel", "Error fetching home data", e, LogCategory.API)
                _uiState.value = HomeUiState.Error(e.message ?: "Network error occurred")
            }
        }
    }

    private fun injectAdsIntoBanners(operatingList: List<OperatingItem>, ads: List<Ad>): List<OperatingItem> {
        // When no ad is usable, the list is returned as is, including any ad items already in its
        // banners.
        if (ads.isEmpty()) return operatingList
        
        // Pick a random banner ad to show for this render cycle
        val selectedAd = ads.filter { !it.adBannerUrl.isNullOrBlank() }.shuffled().firstOrNull() ?: return operatingList
        
        return operatingList.map { op ->
            if (op.type == "BANNER" && op.banner != null) {
                // Remove any existing ad banners to prevent duplicates, then add our single selected ad
                val cleanItems = op.banner.items?.toMutableList() ?: mutableListOf()
                // This removal keeps each banner at exactly one ad item, even after repeated
                // rotations.
                cleanItems.removeAll { it.ad != null }
                
                // The banner URL is wrapped as a JsonPrimitive for the third constructor argument,
                // and the Ad itself rides along in the last one.
                cleanItems.add(
                    0, // Add at the beginning (first slot)
                    BannerItem(
                        selectedAd.id, // Reusing ad id
                        selectedAd.title,
                        JsonPrimitive(selectedAd.adBannerUrl),
                        null,
                        selectedAd
                    )
                )
                
                // Every BANNER row receives the same selected ad.
                op.copy(banner = BannerParent(items = cleanItems))
            } else {
                op
            }
        }
    }

    private fun stripPersonalizedRows(list: List<OperatingItem>): List<OperatingItem> {
        return list.filterNot { item ->
            val id = item.opId.orEmpty()
            id.startsWith("REC_")
        }
    }

    private fun mergePersonalizedRows(
        list: List<OperatingItem>,
        recommendations: List<RecommendationCache>
    ): List<OperatingItem> {
        val merged = list.toMutableList()
        if (recommendations.isEmpty()) return merged

        // Only the first five recommendations are used. For example, with [Banner, Popular Series,
        // Popular Movie, K-Drama] the anchor is index 2, so start is 3. Rec 0 goes to index 3. Rec
        // 1 targets 5, which equals the new size, so it is appended. Rec 2 targets 7 and is
        // clamped to 6.
        recommendations.take(5).forEachIndexed { index, rec ->
            val anchorIndex = merged.indexOfLast {
                it.title == "Popular Series" || it.title == "Popular Movie"
            }
            // With no anchor row the recommendations start after the first row, which is usually
            // the banner.
            val start = if (anchorIndex >= 0) anchorIndex + 1 else 1
            val targetIndex = (start + (index * 2)).coerceIn(start, merged.size)

            merged.add(
                targetIndex,
                OperatingItem(
                    "REC_${rec.parentSubjectId}",
                    "More Like ${rec.parentTitle}",
                    "SUBJECTS_MOVIE",
                    null,
                    null,
                    rec.items,
                    null,
                    null
                )
            )
        }

        return merged
    }
}
