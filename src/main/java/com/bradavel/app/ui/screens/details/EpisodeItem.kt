/*
 * Draws one clickable episode row and, on click, passes onPlay the subject id, the detail path,
 * the title, the season number, the episode number and a flag. Focus is tracked through a
 * MutableInteractionSource, so a white outline is added only while the row is focused, on top of
 * the surface's own focused colours and slight scale-up.
 */
package com.bradavel.app.ui.screens.details

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bradavel.app.data.models.Season

/**
 * One episode row of the current season. index is 0-based from the list, episodes are numbered
 * from 1.
 */
@Composable
fun EpisodeItem(
    index: Int,
    season: Season,
    subjectId: String,
    detailPath: String?,
    title: String,
    onPlay: (String, String, String, Int?, Int?, Boolean) -> Unit
) {
    // Index 0 becomes Episode 1. The same number is both shown and passed to onPlay, so the label
    // and the play request always agree.
    val episode = index + 1
    // The source is remembered so the focus state survives recomposition. The Surface must be
    // given this same source for isFocused to follow it.
    val source = remember { MutableInteractionSource() }
    // The border width is 0dp while unfocused, so only the focused row shows an outline.
    val isFocused by source.collectIsFocusedAsState()
    // Same id fallback as Watch Now; the trailing true marks the request as a series episode.
    Surface(
        onClick = { onPlay(subjectId, detailPath ?: subjectId, title, season.se, episode, true) },
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(10.dp)
            ),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.05f),
            contentColor = Color.White,
            focusedContainerColor = Color.White.copy(alpha = 0.15f),
            focusedContentColor = Color.White
        ),
        interactionSource = source,
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(64.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The icon is decorative. A null contentDescription leaves the episode text as the
            // row's spoken label.
            Icon(Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp))
            Text(
                text = "Episode $episode",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
