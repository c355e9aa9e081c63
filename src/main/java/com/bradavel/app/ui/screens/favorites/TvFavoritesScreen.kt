package com.bradavel.app.ui.screens.favorites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Text

/**
 * Text-only content for a button's row slot: a bold label with no icon.
 */
internal val exploreMoviesButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Text("Explore Movies", fontWeight = FontWeight.Bold)
    }
