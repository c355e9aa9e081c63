/*
 * Shows the app's debug log on a TV screen. TvDebugLogScreen reads AppLogStore.entries, keeps
 * those that pass the chosen LogFilter through matches, and draws a header with counts, a row of
 * filter chips with a colour legend, and then either an empty state or a scrolling list of rows.
 * The two header buttons act on AppLogStore directly: one copies lastErrorClipboardText to the
 * system clipboard and the other calls clear. The filter choice is held with remember, so it
 * returns to ALL whenever the screen leaves composition. Three top-level composable lambdas hold
 * button and spacer content.
 */
package com.bradavel.app.ui.screens.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bradavel.app.ui.debug.AppLogLevel
import com.bradavel.app.ui.debug.AppLogStore
import com.bradavel.app.ui.debug.LogFilter
import com.bradavel.app.ui.debug.matches

/**
 * Icon-and-label content for a Button's RowScope slot: an 18dp copy icon, an 8dp gap, then bold
 * text, the same icon size and gap the header's copy button uses.
 */
internal val copyLastErrorButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Copy Last Error", fontWeight = FontWeight.Bold)
    }

/**
 * Same icon, gap and bold label layout as above, with the sweep icon and the "Clear All" label.
 */
internal val clearAllButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Icon(Icons.Default.DeleteSweep, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Clear All", fontWeight = FontWeight.Bold)
    }

/**
 * Item content for a LazyColumn slot that adds 48dp of blank space after the item before it.
 */
internal val listBottomSpacer: @Composable (LazyItemScope.() -> Unit) =
    @Composable {
        Spacer(modifier = Modifier.height(48.dp))
    }

@Composable
fun TvDebugLogScreen() {
    // Used by the copy button for its Toasts and to look up the clipboard service.
    val context = LocalContext.current
    // Read on every recomposition; the header count and the All chip both show its full size, not
    // the filtered size.
    val entries = AppLogStore.entries
    // Filter selection local to this screen; it starts at ALL and is changed only by the chip
    // buttons below.
    var filter by remember { mutableStateOf(LogFilter.ALL) }

    // The key is a new List copied from the entries, and remember compares keys with equals, which
    // for lists goes element by element, so the filtering reruns when entries are added, removed
    // or reordered or when the filter changes, and otherwise the last result is reused.
    val filteredEntries = remember(entries.toList(), filter) {
        entries.filter { it.matches(filter) }
    }

    // Held above the if/else, so the scroll position survives while the empty state replaces the
    // list, and the effect below can drive it.
    val listState = rememberLazyListState()

    // Auto-scroll to the newest entry whenever the visible list grows or shrinks
    LaunchedEffect(filteredEntries.size) {
        // Keyed on size alone: going from 5 to 6 visible entries restarts the effect and animates
        // to index 5, the last entry rather than the trailing spacer item, while a change that
        // keeps the count the same does not scroll; the guard avoids index -1 when nothing
        // matches.
        if (filteredEntries.isNotEmpty()) {
            listState.animateScrollToItem(filteredEntries.size - 1)
        }
    }

    // The header, chips and divider take their natural height on a near-black background, and the
    // list or empty state below takes the rest through weight.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0D0D0F))
            .padding(horizontal = 32.dp, vertical = 24.dp)
    ) {
        // ── Header ───────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Background and border share the same 12dp rounded shape, so the 30% border
                // traces the 12% fill exactly.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(Color(0xFF9CC8FF).copy(alpha = 0.12f), RoundedCornerShape(12.dp))
                        .border(1.dp, Color(0xFF9CC8FF).copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.BugReport, null, 
                        tint = Color(0xFF9CC8FF), 
                        modifier = Modifier.size(24.dp)
                    )
                }
                
                Spacer(Modifier.width(16.dp))
                
                Column {
                    Text(
                        "Debug Logs", 
                        color = Color.White, 
                        style = MaterialTheme.typography.headlineSmall, 
                        fontWeight = FontWeight.Bold
                    )
                    // Filtered count over total, for example "3 of 10 entries" when the filter
                    // matches 3 of 10 stored entries.
                    Text(
                        "${filteredEntries.size} of ${entries.size} entries", 
                        color = Color.White.copy(alpha = 0.4f), 
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }

            // Right side: Action buttons
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Passed to the Button below so that collectIsFocusedAsState reports that button's
                // own focus; each button gets its own source, so focus on one does not recolour
                // the other.
                val copyInteraction = remember { MutableInteractionSource() }
                val isCopyFocused by copyInteraction.collectIsFocusedAsState()
                
                // Unfocused, the button shows a 15% blue fill with blue text; when focused, the
                // regular slots through isCopyFocused and the focused slots both give a solid blue
                // fill with black text, and the button scales to 108%.
                Button(
                    onClick = {
                        val copied = AppLogStore.lastErrorClipboardText()
                        if (copied.isNullOrBlank()) {
                            // Null or whitespace-only text from the store counts as nothing to
                            // copy, so the clipboard is left as it was.
                            Toast.makeText(context, "No error log yet", Toast.LENGTH_SHORT).show()
                        } else {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // setPrimaryClip replaces whatever the clipboard held with one
                            // plain-text item labelled "Last error".
                            clipboard.setPrimaryClip(ClipData.newPlainText("Last error", copied))
                            Toast.makeText(context, "Copied last error", Toast.LENGTH_SHORT).show()
                        }
                    },
                    colors = ButtonDefaults.colors(
                        containerColor = if (isCopyFocused) Color(0xFF9CC8FF) else Color(0xFF9CC8FF).copy(alpha = 0.15f),
                        contentColor = if (isCopyFocused) Color.Black else Color(0xFF9CC8FF),
                        focusedContainerColor = Color(0xFF9CC8FF),
                        focusedContentColor = Color.Black
                    ),
                    scale = ButtonDefaults.scale(focusedScale = 1.08f),
                    interactionSource = copyInteraction
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Copy Last Error", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                    }
                }

                val clearInteraction = remember { MutableInteractionSource() }
                val isClearFocused by clearInteraction.collectIsFocusedAsState()
                
                // Clears at once with no confirmation, using the same focus-driven colour scheme
                // as the copy button but in red.
                Button(
                    onClick = { AppLogStore.clear() },
                    colors = ButtonDefaults.colors(
                        containerColor = if (isClearFocused) Color(0xFFFF7B7B) else Color(0xFFFF7B7B).copy(alpha = 0.15f),
                        contentColor = if (isClearFocused) Color.Black else Color(0xFFFF7B7B),
                        focusedContainerColor = Color(0xFFFF7B7B),
                        focusedContentColor = Color.Black
                    ),
                    scale = ButtonDefaults.scale(focusedScale = 1.08f),
                    interactionSource = clearInteraction
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.DeleteOutline, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Clear All", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // ── Filter Chips ─────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The null content description marks this icon as decorative.
            Icon(Icons.Default.FilterList, null, tint = Color.White.copy(alpha = 0.4f), modifier = Modifier.size(20.dp))
            
            // One chip per LogFilter constant in declaration order; both when expressions below
            // are exhaustive with no else, so a new constant stops this file compiling until it
            // gets a tint and a label.
            LogFilter.values().forEach { option ->
                val isSelected = filter == option
                // ALL is white, and each other filter has its own accent that colours that chip's
                // border, fill and text.
                val tint = when (option) {
                    LogFilter.ALL -> Color.White
                    LogFilter.PLAYER -> Color(0xFFA78BFA)
                    LogFilter.HOME -> Color(0xFF34D399)
                    LogFilter.API -> Color(0xFFFBBF24)
                }
                
                // A remember inside forEach is tied to its position in the loop; the enum order is
                // fixed, so each chip keeps the same interaction source across recompositions.
                val interaction = remember { MutableInteractionSource() }
                val isFocused by interaction.collectIsFocusedAsState()
                
                // The border is 1.5dp in the tint when selected, 1dp in the tint when only
                // focused, and 1dp at 10% white otherwise; the fill is 20% tint when selected, 5%
                // white otherwise, and 35% tint while focused.
                Button(
                    onClick = { filter = option },
                    modifier = Modifier.border(
                        if (isSelected) 1.5.dp else 1.dp,
                        if (isSelected || isFocused) tint else Color.White.copy(alpha = 0.1f),
                        RoundedCornerShape(8.dp)
                    ),
                    colors = ButtonDefaults.colors(
                        containerColor = if (isSelected) tint.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.05f),
                        contentColor = if (isSelected) tint else Color.White.copy(alpha = 0.5f),
                        focusedContainerColor = tint.copy(alpha = 0.35f),
                        focusedContentColor = tint
                    ),
                    scale = ButtonDefaults.scale(focusedScale = 1.05f),
                    interactionSource = interaction
                ) {
                    Text(
                        text = when(option) {
                            // Only the All chip carries a count, and it is the store's total size,
                            // not the filtered count.
                            LogFilter.ALL -> "All (${entries.size})"
                            LogFilter.PLAYER -> "Player"
                            LogFilter.HOME -> "Home"
                            LogFilter.API -> "API"
                        },
                        fontWeight = if (isSelected) FontWeight.Black else FontWeight.Medium,
                        fontSize = 13.sp
                    )
                }
            }
            
            // The weighted spacer takes whatever width the chips leave and pushes the legend to
            // the right end of the row.
            Spacer(Modifier.weight(1f))
            
            // Legend
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // These are the colours of the row indicator dots, where blue covers every level
                // other than WARNING and ERROR.
                LegendDot(Color(0xFF9CC8FF), "LOG")
                LegendDot(Color(0xFFFFC857), "WARN")
                LegendDot(Color(0xFFFF7B7B), "ERROR")
            }
        }

        // ── Divider ──────────────────────────────────────────────────────────
        Spacer(Modifier.height(16.dp))
        // A 1dp line whose gradient is brightest in the middle and fades to 2% white at both ends.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0.02f),
                            Color.White.copy(alpha = 0.12f),
                            Color.White.copy(alpha = 0.02f)
                        )
                    )
                )
        )
        Spacer(Modifier.height(16.dp))

        // ── Log List ─────────────────────────────────────────────────────────
        if (filteredEntries.isEmpty()) {
            // weight(1f) makes the empty state fill the height left below the divider, so the
            // centred message sits in the middle of that area.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Default.BugReport, null, 
                        tint = Color.White.copy(alpha = 0.1f), 
                        modifier = Modifier.size(64.dp)
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "No logs yet", 
                        color = Color.White.copy(alpha = 0.3f), 
                        style = MaterialTheme.typography.titleLarge, 
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Logs will appear here as the app runs", 
                        color = Color.White.copy(alpha = 0.2f), 
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        } else {
            // Takes the same weight as the empty state, so switching between the two keeps the
            // height below the header the same.
            LazyColumn(
                modifier = Modifier.weight(1f),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Keys come from each entry's id, so rows keep their remembered focus state when
                // earlier entries are removed; ids must be unique within the list, because Compose
                // rejects duplicate keys.
                items(
                    filteredEntries,
                    key = { it.id }
                ) { entry ->
                    val rowInteraction = remember { MutableInteractionSource() }
                    // Each row is focusable on its own, so the D-pad can step through the log one
                    // line at a time; this flag only changes the row background.
                    val isRowFocused by rowInteraction.collectIsFocusedAsState()
                    
                    // Highlight the focused row
                    val rowBg = if (isRowFocused) Color(0xFF2A2A2A) else Color(0xFF1A1A1A)
                    
                    // Any level other than ERROR or WARNING gets a blue dot and a light grey
                    // message.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusable(interactionSource = rowInteraction)
                            .background(rowBg, RoundedCornerShape(4.dp))
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Timestamp
                        Text(
                            text = entry.timeLabel,
                            color = Color(0xFF777777),
                            style = MaterialTheme.typography.labelSmall,
                            fontFamily = FontFamily.Monospace,
                            fontSize = 11.sp,
                            modifier = Modifier.width(80.dp)
                        )

                        // Level indicator
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    when(entry.level) {
                                        // ERROR and WARNING get red and amber, and the else branch
                                        // catches every other AppLogLevel; the dot is centred
                                        // vertically even though the row aligns its children to
                                        // the top.
                                        AppLogLevel.ERROR -> Color(0xFFFF7B7B)
                                        AppLogLevel.WARNING -> Color(0xFFFFC857)
                                        else -> Color(0xFF9CC8FF)
                                    }, 
                                    RoundedCornerShape(2.dp)
                                )
                                .align(Alignment.CenterVertically)
                        )

                        // The fixed 10dp gaps and the 80dp timestamp width make the tags start at
                        // the same x in every row.
                        Spacer(Modifier.width(10.dp))

                        // Tag
                        Box(
                            modifier = Modifier
                                .background(Color(0xFF252525), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = entry.tag,
                                color = Color(0xFFBBBBBB),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold,
                                fontSize = 10.sp
                            )
                        }

                        Spacer(Modifier.width(10.dp))

                        // Message
                        Text(
                            text = entry.message,
                            color = when(entry.level) {
                                // Message colour follows the same level mapping as the dot, except
                                // that the default case is light grey instead of blue; weight(1f)
                                // gives the message all remaining width, so a long message wraps
                                // within its column instead of widening the row.
                                AppLogLevel.ERROR -> Color(0xFFFF7B7B)
                                AppLogLevel.WARNING -> Color(0xFFFFC857)
                                else -> Color(0xFFE0E0E0)
                            },
                            style = MaterialTheme.typography.bodySmall,
                            fontFamily = FontFamily.Monospace,
                            fontSize = 12.sp,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                // Bottom padding after the last entry
                item {
                    Spacer(Modifier.height(40.dp))
                }
            }
        }
    }
}

/**
 * A small square swatch and a bold label in the same colour, matching the 8dp, 2dp-rounded dots in
 * the log rows.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(color, RoundedCornerShape(2.dp))
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = label,
            color = color,
            fontWeight = FontWeight.Bold,
            fontSize = 11.sp
        )
    }
}
