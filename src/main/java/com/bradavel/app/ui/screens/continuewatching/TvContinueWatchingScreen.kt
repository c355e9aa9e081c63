/*
 * Shows saved watch progress, read live from PlayerHistoryStore's watchHistory flow, so every
 * change in the store recomposes the screen and re-sorts the entries. With no entries it shows a
 * prompt whose button calls onGoHome. Otherwise it shows a count, a button that clears the whole
 * history, and one row per title made of a clickable card and a Remove button. Clearing and
 * removing go straight to the store, and the list updates through the same flow rather than
 * through local state. HistoryEntry draws each card's poster, title, season and episode, progress
 * bar and times.
 */
package com.bradavel.app.ui.screens.continuewatching

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.local.WatchHistoryItem
import com.bradavel.app.ui.components.actionButtonColors

/**
 * Watch history from PlayerHistoryStore, most recently watched first.
 */
@Composable
fun TvContinueWatchingScreen(
    onMovieSelected: (WatchHistoryItem) -> Unit,
    onGoHome: () -> Unit
) {
    val context = LocalContext.current
    // Loads the persisted history before the flow is first read, so a cold start doesn't show an
    // empty screen.
    remember { PlayerHistoryStore.init(context) }
    // history is a map, and only its values are shown; the keys play no part in the order.
    val history by PlayerHistoryStore.watchHistory.collectAsState()
    // The list is re-sorted only when a new map arrives, newest lastUpdated first; for example,
    // entries updated at 200 and 100 appear in that order.
    val entries = remember(history) { history.values.sortedByDescending { it.lastUpdated } }

    // The early return below ends this pass, so the list is not composed while the history is
    // empty. When an entry arrives, the flow recomposes the screen and it takes the other branch.
    if (entries.isEmpty()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Nothing to continue yet",
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Titles you start watching will appear here",
                color = Color.White.copy(alpha = 0.5f),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onGoHome,
                colors = actionButtonColors(),
                content = ComposableSingletonsTvContinueWatchingScreenKt.exploreMoviesButtonContent
            )
        }
        return
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count covers all entries, so three stored titles read "3 in progress".
            Text(
                text = "${entries.size} in progress",
                color = Color.White.copy(alpha = 0.5f),
                style = MaterialTheme.typography.titleMedium
            )
            // Clearing goes through the store; the new empty map then reaches the screen via the
            // flow and switches it to the empty prompt.
            Button(
                onClick = { PlayerHistoryStore.clearHistory(context) },
                colors = actionButtonColors(),
                content = ComposableSingletonsTvContinueWatchingScreenKt.clearAllButtonContent
            )
        }
        Spacer(Modifier.height(16.dp))
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // LazyColumn needs these keys to be unique, so each subjectId may appear only once.
            // Keying by id keeps the other rows' state attached to their own titles when one row
            // is removed.
            items(entries, key = { it.subjectId }) { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The card takes all the width left after the spacer and the Remove button.
                    Surface(
                        onClick = { onMovieSelected(item) },
                        modifier = Modifier.weight(1f).height(112.dp),
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = Color.White.copy(alpha = 0.06f),
                            focusedContainerColor = Color.White.copy(alpha = 0.18f)
                        ),
                        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.02f)
                    ) {
                        HistoryEntry(item)
                    }
                    Spacer(Modifier.width(12.dp))
                    // Remove is a separate button beside the card, so pressing the card plays the
                    // title while this button deletes just that title by subjectId.
                    Button(
                        onClick = { PlayerHistoryStore.removeFromHistory(context, item.subjectId) },
                        modifier = Modifier.semantics {
                            // The spoken label names the title; with a null title it is "Remove "
                            // with nothing after it.
                            contentDescription = "Remove ${item.title.orEmpty()}"
                        },
                        colors = actionButtonColors()
                    ) {
                        Text("Remove", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Fills the card with a 200dp wide poster at full card height, then a text column that takes the
 * rest of the width.
 */
@Composable
private fun HistoryEntry(item: WatchHistoryItem) {
    Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(
            model = item.image,
            contentDescription = item.title,
            modifier = Modifier
                .fillMaxHeight()
                .width(200.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(
                text = item.title.orEmpty(),
                color = Color.White,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Movies are stored with season 0; only series carry a season and episode.
            if (item.lastSe > 0) {
                Text(
                    text = "S${item.lastSe} E${item.lastEp}",
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Spacer(Modifier.height(8.dp))
            // Progress is position divided by duration, clamped to 0..1. For example, 30000 of
            // 120000 fills a quarter, and a position past the end still fills only the whole bar.
            val fraction = if (item.duration > 0) {
                (item.position.toFloat() / item.duration).coerceIn(0f, 1f)
            } else {
                // A duration of 0 or less gives an empty bar instead of dividing by it.
                0f
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(2.dp))
            ) {
                // The red fill is drawn inside the track at the fraction's width, so 0.25 covers
                // the track's left quarter.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction)
                        .height(4.dp)
                        .background(Color(0xFFE50914), RoundedCornerShape(2.dp))
                )
            }
            Spacer(Modifier.height(4.dp))
            // Both times go through formatTime, so a position of 30000 and a duration of 7200000
            // read "0:30 of 2:00:00".
            Text(
                text = "${formatTime(item.position)} of ${formatTime(item.duration)}",
                color = Color.White.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

// Positions are player milliseconds; hours show only when there are any.
private fun formatTime(ms: Long): String {
    // Integer division drops the leftover milliseconds, and negative values count as 0.
    val totalSeconds = (ms / 1000).coerceAtLeast(0)
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // For example, 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, printed
    // "1:02:05". 65000 ms has no hours and prints "1:05".
    return if (hours > 0) {
        "%d:%02d:%02d".format(hours, minutes, seconds)
    } else {
        "%d:%02d".format(minutes, seconds)
    }
}

