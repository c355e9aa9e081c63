/*
 * Keeps named playlists of Subject in a StateFlow and stores the whole map as one Gson JSON string
 * under "lists_data" in private SharedPreferences. Each public method copies the current map,
 * edits the copy and, when its checks pass, gives it to saveLists, which publishes and then
 * writes. "Default Playlist" is seeded, cannot be renamed or deleted, and receives toggles for
 * unknown names; the limits are 7 lists and 10 titles per list.
 */
package com.bradavel.app.ui.screens.favorites

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bradavel.app.data.models.Subject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs: SharedPreferences = application.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    // Map: ListName -> List<Subject>
    private val _lists = MutableStateFlow<Map<String, List<Subject>>>(mapOf(
        "Default Playlist" to emptyList()
    ))
    val lists: StateFlow<Map<String, List<Subject>>> = _lists.asStateFlow()

    init {
        loadLists()
    }

    private fun loadLists() {
        val json = prefs.getString("lists_data", null)
        // A missing key, an empty stored map and JSON that fails to parse all leave the seeded map
        // in place; parse errors are only printed.
        if (json != null) {
            try {
                val type = object : TypeToken<Map<String, List<Subject>>>() {}.type
                val data: Map<String, List<Subject>> = gson.fromJson(json, type)
                if (data.isNotEmpty()) {
                    _lists.value = data
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun saveLists(newData: Map<String, List<Subject>>) {
        _lists.value = newData
        // apply() writes to disk asynchronously, so collectors of lists already see the new map
        // before the write finishes.
        prefs.edit().putString("lists_data", gson.toJson(newData)).apply()
    }

    fun createList(listName: String) {
        val current = _lists.value.toMutableMap()
        // The cap of 7 counts the default list; a taken name or a full set is ignored without any
        // signal to the caller.
        if (!current.containsKey(listName) && current.size < 7) {
            current[listName] = emptyList()
            saveLists(current)
        }
    }

    fun toggleMovieInList(listName: String, movie: Subject) {
        val current = _lists.value.toMutableMap()
        val safeListName = if (current.containsKey(listName)) listName else "Default Playlist"
        val movieList = current[safeListName]?.toMutableList() ?: mutableListOf()

        val existingIndex = movieList.indexOfFirst { it.subjectId == movie.subjectId }
        if (existingIndex >= 0) {
            movieList.removeAt(existingIndex)
        } else {
            // A list already holding 10 titles ignores the add but is still saved unchanged; new
            // titles go to index 0, so lists read newest first.
            if (movieList.size < 10) {
                movieList.add(0, movie)
            }
        }

        current[safeListName] = movieList
        saveLists(current)
    }

    fun renameList(originalName: String, newName: String) {
        val current = _lists.value.toMutableMap()
        // toMutableMap keeps insertion order, and remove-then-put moves a renamed list to the end:
        // renaming B in [A, B, C] gives [A, C, new B].
        if (originalName != "Default Playlist" && !newName.isBlank() && !current.containsKey(newName)) {
            val movies = current.remove(originalName)
            if (movies != null) {
                current[newName] = movies
                saveLists(current)
            }
        }
    }

    fun deleteList(name: String) {
        if (name != "Default Playlist") {
            val current = _lists.value.toMutableMap()
            current.remove(name)
            saveLists(current)
        }
    }
}
