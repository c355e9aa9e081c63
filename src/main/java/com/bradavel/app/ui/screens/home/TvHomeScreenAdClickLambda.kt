/*
 * Ad-click handler that ignores its ad and does nothing.
 */
package com.bradavel.app.ui.screens.home

import com.bradavel.app.data.models.Ad

internal object TvHomeScreenAdClickLambda : (Ad) -> Unit {
    override fun invoke(
        ad: Ad,
    ) = Unit
}
