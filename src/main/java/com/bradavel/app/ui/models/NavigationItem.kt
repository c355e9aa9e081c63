/*
 * Immutable value describing one navigation entry: id, title, vector icon and route.
 */
package com.bradavel.app.ui.models

import androidx.compose.ui.graphics.vector.ImageVector

data class NavigationItem(
    val id: String,
    val title: String,
    val icon: ImageVector,
    val route: String
)
