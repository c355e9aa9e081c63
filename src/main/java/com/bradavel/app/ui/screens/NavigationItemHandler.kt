/*
 * Switches the shared route to the chosen navigation item's route and, in the same call, resets
 * every other piece of selection state it holds, so no movie, ad, filter or more-movies selection
 * carries over to the new route.
 */
package com.bradavel.app.ui.screens

import androidx.compose.runtime.MutableState
import com.bradavel.app.data.models.Ad
import com.bradavel.app.ui.models.NavigationItem

internal class NavigationItemHandler(
    private val selectedRoute: MutableState<String>,
    private val selectedMovie: MutableState<MovieDetailsRequest?>,
    private val selectedAd: MutableState<Ad?>,
    private val selectedFilter: MutableState<FilterSelection?>,
    private val selectedMoreMovies: MutableState<MoreMoviesRequest?>,
    private val isSidebarForcedExpanded: MutableState<Boolean>
) : (NavigationItem) -> Unit {
    override fun invoke(item: NavigationItem) {
        selectedRoute.value = item.route
        selectedMovie.value = null
        selectedAd.value = null
        selectedFilter.value = null
        selectedMoreMovies.value = null
        // Sets the forced-expanded flag to false whatever its previous value, so choosing an item
        // undoes a forced sidebar expansion.
        isSidebarForcedExpanded.value = false
    }
}
