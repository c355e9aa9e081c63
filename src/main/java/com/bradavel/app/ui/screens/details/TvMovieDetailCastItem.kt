/*
 * Renders one cast member as a small vertical card: a 64dp rounded, bordered square holding the
 * avatar image, then the name and character as single-line text, each falling back to an empty
 * string when null.
 */
package com.bradavel.app.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.bradavel.app.data.models.CastMember

@Composable
internal fun TvMovieDetailCastItem(member: CastMember) {
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clip comes before background and border so both follow the 12dp rounded corners; the
        // dark background shows wherever the image draws nothing.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF222222))
                .border(1.dp, Color(0x1AFFFFFF), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Crop fills the whole square and cuts off the overflow of a non-square avatar; the
            // name doubles as the accessibility description.
            AsyncImage(
                model = member.avatarUrl,
                contentDescription = member.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(Modifier.height(8.dp))
        // One line with an ellipsis keeps long names from wrapping, so every card keeps the same
        // height.
        Text(
            text = member.name ?: "",
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The character shows in half-opacity white and a smaller style, ranking it below the
        // name.
        Text(
            text = member.character ?: "",
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
