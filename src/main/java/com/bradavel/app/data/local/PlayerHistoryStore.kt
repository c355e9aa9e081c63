/*
 * Keeps watch history and the chosen dub in memory as StateFlows, backed by JSON strings in one
 * private SharedPreferences file. Every public call first runs ensureLoaded, which reads both keys
 * from disk once and afterwards works only from memory. Each change sets a new flow value, so
 * collectors see it, then writes the serialized state back with apply(). History is keyed by
 * subjectId, and updateProgress trims it to the 20 most recently updated entries.
 */
package com.bradavel.app.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Local persistence for player state.
 * - Selected dub
 * - Watch history
 */
object PlayerHistoryStore {
    private const val PREFS_NAME = "player_store"
    private const val KEY_HISTORY = "watch_history"
    private const val KEY_SELECTED_DUB = "selected_dub"

    private val gson = Gson()
    /**
     * Set only after both keys are read, so until a call succeeds every public call reads the file
     * again.
     */
    private var initialized = false

    private val _watchHistory = MutableStateFlow<Map<String, WatchHistoryItem>>(emptyMap())
    val watchHistory: StateFlow<Map<String, WatchHistoryItem>> = _watchHistory.asStateFlow()

    private val _selectedDub = MutableStateFlow<SelectedDubPref?>(null)
    val selectedDub: StateFlow<SelectedDubPref?> = _selectedDub.asStateFlow()

    private fun ensureLoaded(context: Context) {
        if (initialized) return
        val prefs: SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        prefs.getString(KEY_HISTORY, null)?.takeIf { it.isNotBlank() }?.let { raw ->
            val type = object : TypeToken<Map<String, WatchHistoryItem>>() {}.type
            // A stored JSON null parses to null, so an empty map is kept instead.
            _watchHistory.value = gson.fromJson(raw, type) ?: emptyMap()
        }

        prefs.getString(KEY_SELECTED_DUB, null)?.takeIf { it.isNotBlank() }?.let { raw ->
            _selectedDub.value = gson.fromJson(raw, SelectedDubPref::class.java)
        }

        initialized = true
    }

    fun init(context: Context) {
        ensureLoaded(context)
    }

    fun updateProgress(context: Context, item: WatchHistoryItem) {
        ensureLoaded(context)
        val current = _watchHistory.value.toMutableMap()
        // Stamping the current time makes this the newest entry, so the trim below always keeps
        // it; e.g. with 20 stored, adding a 21st subject drops the oldest one.
        current[item.subjectId] = item.copy(lastUpdated = System.currentTimeMillis())

        // Keep only latest 20 persisted items.
        val trimmed = current.values
            .sortedByDescending { it.lastUpdated }
            .take(20)
            .associateBy { it.subjectId }

        _watchHistory.value = trimmed
        persistHistory(context)
    }

    fun removeFromHistory(context: Context, subjectId: String) {
        ensureLoaded(context)
        val current = _watchHistory.value.toMutableMap()
        current.remove(subjectId)
        _watchHistory.value = current
        persistHistory(context)
    }

    fun clearHistory(context: Context) {
        ensureLoaded(context)
        _watchHistory.value = emptyMap()
        persistHistory(context)
    }

    fun setSelectedDub(context: Context, dub: SelectedDubPref?) {
        ensureLoaded(context)
        _selectedDub.value = dub
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(KEY_SELECTED_DUB, dub?.let { gson.toJson(it) })
            .apply()
    }

    private fun persistHistory(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The whole map is rewritten each time, and apply() returns before the disk write
        // finishes.
        prefs.edit().putString(KEY_HISTORY, gson.toJson(_watchHistory.value)).apply()
    }
}
