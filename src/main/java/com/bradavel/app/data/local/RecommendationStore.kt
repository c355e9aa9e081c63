/*
 * Builds per-title recommendation groups from watch history and caches them in shared preferences
 * together with a timestamp. getPersonalizedRecommendations picks parent titles through
 * selectParentTitles, asks the API about each one, and falls back on that title's previously
 * cached group when the call fails or returns nothing. The list and timestamp are saved together,
 * and the timestamp decides when the API is next called.
 */
package com.bradavel.app.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RecommendationStore {
    private const val PREFS_NAME = "recommendation_prefs"
    private const val KEY_RECOMMENDATIONS = "cached_recs"
    private const val KEY_LAST_PERSONALIZATION_AT = "last_personalization_at"
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
     */
    private const val PERSONALIZATION_INTERVAL_MS = 30 * 60 * 1000L
    private const val MAX_PARENT_TITLES = 5

    private val gson = Gson()

    /**
     * Returns personalized recommendations from API data.
     * Cached results are reused until the refresh interval elapses or a refresh is forced.
     */
    suspend fun getPersonalizedRecommendations(
        context: Context,
        forceRefresh: Boolean = false
    ): List<RecommendationCache> {
        return withContext(Dispatchers.IO) {
            // Runs before watchHistory is read below.
            PlayerHistoryStore.init(context.applicationContext)
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            // A stored value of 0 means no run has been recorded, so the interval check is skipped
            // and a fetch follows.
            val lastRun = prefs.getLong(KEY_LAST_PERSONALIZATION_AT, 0L)

            // Return the cached list while the refresh interval hasn't elapsed
            if (!forceRefresh && lastRun > 0 && (now - lastRun) < PERSONALIZATION_INTERVAL_MS) {
                return@withContext readCachedList(prefs)
            }

            val history = PlayerHistoryStore.watchHistory.value
            val parentTitles = selectParentTitles(history)

            // An empty result is saved with the timestamp as well, so an empty history also waits
            // out the interval before history is checked again.
            if (parentTitles.isEmpty()) {
                prefs.edit()
                    .putString(KEY_RECOMMENDATIONS, gson.toJson(emptyList<RecommendationCache>()))
                    .putLong(KEY_LAST_PERSONALIZATION_AT, now)
                    .apply()
                return@withContext emptyList()
            }

            // Keyed by parent id so each title can fall back on its own earlier group; for
            // duplicate ids the last entry wins.
            val cachedByParent = readCachedList(prefs).associateBy { it.parentSubjectId }
            val newCaches = mutableListOf<RecommendationCache>()

            for (parent in parentTitles) {
                val cached = cachedByParent[parent.subjectId]
                try {
                    val recResponse = ApiClient.service.getMovieRecommendations(
                        subjectId = parent.subjectId
                    )
                    val apiItems = recResponse.data?.items ?: emptyList()
                    // A nonzero code or an empty item list counts as no result.
                    if (recResponse.code == 0 && apiItems.isNotEmpty()) {
                        newCaches.add(
                            RecommendationCache(
                                parentSubjectId = parent.subjectId,
                                parentTitle = parent.title ?: "Unknown",
                                items = apiItems,
                                lastFetched = now
                            )
                        )
                    } else {
                        cached?.let { newCaches.add(it) }
                    }
                } catch (e: Exception) {
                    // Only the logging runs on the main dispatcher, and work then resumes on IO.
                    withContext(Dispatchers.Main) {
                        AppLogger.w("RecommendationStore", "getMovieRecommendations failed subjectId=${parent.subjectId}", e, LogCategory.API)
                    }
                    cached?.let { newCaches.add(it) }
                }
            }

            // Titles that are no longer selected drop out of the cache here, because only
            // newCaches is written.
            prefs.edit()
                .putString(KEY_RECOMMENDATIONS, gson.toJson(newCaches))
                .putLong(KEY_LAST_PERSONALIZATION_AT, now)
                .apply()

            newCaches
        }
    }

    fun selectParentTitles(history: Map<String, WatchHistoryItem>): List<WatchHistoryItem> {
        val items = history.values.toList()
        if (items.isEmpty()) return emptyList()
        return items
            .sortedWith(compareByDescending<WatchHistoryItem> { it.position }
                .thenByDescending { it.lastUpdated })
            .take(MAX_PARENT_TITLES)
    }

    private fun readCachedList(prefs: SharedPreferences): List<RecommendationCache> {
        val json = prefs.getString(KEY_RECOMMENDATIONS, null) ?: return emptyList()
        val type = object : TypeToken<List<RecommendationCache>>() {}.type
        // A null result from Gson becomes an empty list.
        return gson.fromJson<List<RecommendationCache>>(json, type) ?: emptyList()
    }

}
