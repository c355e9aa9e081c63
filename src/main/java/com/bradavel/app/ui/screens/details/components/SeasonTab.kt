/*
 * Draws a season tab whose look depends on two separate states. Selection comes from the caller
 * through selectedIndex, while focus is tracked by the tab itself through its own
 * MutableInteractionSource. A click only reports the index through onSelect, and the tab turns
 * selected once the caller passes that index back as selectedIndex.
 */
package com.bradavel.app.ui.screens.details.components

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bradavel.app.data.models.Season

/**
 * One tab of the season row. The caller keeps the selection as an index into its seasons, so
 * the tab reports its index rather than the season.
 */
@Composable
fun SeasonTab(season: Season, index: Int, selectedIndex: Int, onSelect: (Int) -> Unit) {
    val source = remember { MutableInteractionSource() }
    // A focused tab gets a 2dp white border; when it is unfocused, the border width is 0dp.
    val isFocused by source.collectIsFocusedAsState()
    // Selection is plain index equality: selectedIndex 1 selects the tab at index 1, and a value
    // that matches no tab's index leaves every tab unselected.
    val isSelected = index == selectedIndex
    // Same look as the EPISODES / MORE LIKE THIS tabs: red tint when active, white when focused.
    Surface(
        onClick = { onSelect(index) },
        modifier = Modifier
            .height(40.dp)
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            ),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) Color(0x33E50914) else Color.Transparent,
            contentColor = if (isSelected) Color.White else Color.White.copy(alpha = 0.4f),
            focusedContainerColor = Color.White.copy(alpha = 0.2f),
            focusedContentColor = Color.White
        ),
        interactionSource = source,
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
    ) {
        // The label shows season.se, the season's own number, not the tab index. The weight rises
        // to Black when the tab is selected, so the chosen season stays visible while focus rests
        // on another tab.
        Text(
            text = "Season ${season.se}",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = if (isSelected) FontWeight.Black else FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}
