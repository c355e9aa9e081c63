/*
 * Asks the home view model to fetch home data again, passing true on every call.
 */
package com.bradavel.app.ui.screens

import com.bradavel.app.ui.screens.home.HomeViewModel

internal class HomeRefreshAction(private val homeViewModel: HomeViewModel) : () -> Unit {
    override fun invoke() {
        homeViewModel.fetchHomeData(true)
    }
}
