/*
 * Renders one home row for each lazy-list index by checking the item with validateHomeRow. A valid
 * row is drawn as an OperatingSection. An invalid one logs a warning and shows a fallback whose
 * retry forces a fresh fetch of the home data. The shared pendingHomeAutofocus flag is read here
 * and cleared through the callback passed to the section, so autofocus is requested only while the
 * flag is still set.
 */
package com.bradavel.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.bradavel.app.data.models.Ad
import com.bradavel.app.data.models.OperatingItem
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory

internal class RowItemContent(
    private val items: List<OperatingItem>,
    private val onMovieClick: (String, String?, String?, String?) -> Unit,
    private val onAdClick: (Ad) -> Unit,
    private val onGenreClick: (String, Int, String?) -> Unit,
    private val onSeeAllClick: (String, List<Subject>) -> Unit,
    private val pendingHomeAutofocus: MutableState<Boolean>,
    private val viewModel: HomeViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        when (val validation = validateHomeRow(item)) {
            is HomeRowValidation.Ok -> {
                // Only a BANNER at index 0 asks for focus. For example, with the flag true, a
                // BANNER at index 1 or a non-BANNER at index 0 does not.
                val requestAutofocus = pendingHomeAutofocus.value &&
                            index == 0 &&
                            item.type == "BANNER"
                // The flag-clearing lambda is wrapped in remember, so the same instance is passed
                // on every recomposition.
                OperatingSection(
                            section = item,
                            onMovieClick = onMovieClick,
                            onAdClick = onAdClick,
                            onGenreClick = onGenreClick,
                            onSeeAllClick = onSeeAllClick,
                            requestAutofocus = requestAutofocus,
                            onAutofocusHandled = remember { { pendingHomeAutofocus.value = false } },
                        )
            }
            is HomeRowValidation.Invalid -> LaunchedEffect(item.opId, validation.reason) {
                // The effect is keyed on opId and reason, so the warning is logged once for each
                // distinct failure rather than on every recomposition.
                AppLogger.w(
                            "HomeSection",
                            "Invalid home row opId=${item.opId} type=${item.type}: ${validation.reason}",
                            category = LogCategory.HOME,
                        )
            }.also {
                HomeSectionSafeModeFallback(
                            title = item.title ?: "Section ${index + 1}",
                            reason = validation.reason,
                            onRetry = { viewModel.fetchHomeData(forceRefresh = true) },
                        )
            }
            else -> Unit
        }
    }
}
