package com.bradavel.app.ui.screens.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.local.SelectedDubPref
import com.bradavel.app.data.models.Dub
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

/**
 * Loads the dub list for the current title and, when a saved dub preference matches one of them,
 * switches to that dub and fetches its streams.
 */
suspend fun autoApplySavedDub(
    fetchStreams: (subjectId: String, detailPath: String?, se: Int?, ep: Int?, onSuccess: (String?) -> Unit) -> Unit,
    currentDetailPath: MutableState<String?>,
    dubs: MutableState<List<Dub>>,
    savedSelectedDub: State<SelectedDubPref?>,
    currentSubjectId: MutableState<String>,
    currentSe: MutableState<Int?>,
    currentEp: MutableState<Int?>,
    currentUrl: MutableState<String?>
) {
    AppLogger.i("PlayerDubs", "Fetching movie details for dubs — detailPath=${currentDetailPath.value}", LogCategory.PLAYER)
    try {
        val response = ApiClient.service.getMovieDetails(currentDetailPath.value)
        AppLogger.i("PlayerDubs", "getMovieDetails() code=${response.code} dubCount=${response.data?.subject?.dubs?.size ?: 0}", LogCategory.API)
        if (response.code == 0) {
            dubs.value = response.data?.subject?.dubs ?: emptyList()
            val savedLan = savedSelectedDub.value?.lanName
            AppLogger.d("PlayerDubs", "Saved dub preference lanName=$savedLan", LogCategory.API)
            if (!savedLan.isNullOrBlank()) {
                val dub = dubs.value.find { it.lanName == savedLan }
                val subId = dub?.subjectId
                val dPath = dub?.detailPath
                if (dub != null && subId != null && dPath != null) {
                    AppLogger.i("PlayerDubs", "Auto-applying dub: $savedLan", LogCategory.API)
                    currentSubjectId.value = subId
                    currentDetailPath.value = dPath
                    fetchStreams(currentSubjectId.value, currentDetailPath.value, currentSe.value, currentEp.value) { url -> currentUrl.value = url }
                } else {
                    AppLogger.d("PlayerDubs", "Saved dub '\$$savedLan' NOT matched in fetched dubs — keeping default", LogCategory.API)
                }
            }
        } else {
            AppLogger.w("PlayerDubs", "getMovieDetails() returned non-zero code=${response.code}", category = LogCategory.API)
        }
    } catch (e: Exception) {
        AppLogger.e("PlayerDubs", "getMovieDetails() EXCEPTION — ${e.message}", e, LogCategory.API)
    }
}
