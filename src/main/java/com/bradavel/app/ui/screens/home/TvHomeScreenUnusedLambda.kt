package com.bradavel.app.ui.screens.home

/**
 * Movie-click handler that ignores all four arguments and does nothing.
 */
internal object TvHomeScreenUnusedLambda : (String, String?, String?, String?) -> Unit {
    override fun invoke(
        p1: String,
        p2: String?,
        p3: String?,
        p4: String?,
    ) = Unit
}
