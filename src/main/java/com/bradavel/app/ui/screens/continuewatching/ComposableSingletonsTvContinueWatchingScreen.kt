/*
 * Keeps the button label lambdas as single shared values, so callers reuse one instance rather
 * than creating a new lambda.
 */
package com.bradavel.app.ui.screens.continuewatching

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Text

object ComposableSingletonsTvContinueWatchingScreenKt {
    /**
     * The RowScope receiver fits a button's row content slot, and both labels are fixed bold text.
     */
    internal val exploreMoviesButtonContent: @Composable RowScope.() -> Unit = {
        Text(
                text = "Explore Movies",
                fontWeight = FontWeight.Bold
        )
    }

    internal val clearAllButtonContent: @Composable RowScope.() -> Unit = {
        Text(
                text = "Clear All",
                fontWeight = FontWeight.Bold
        )
    }
}
