/*
 * Shows a floating round bug button in the bottom-right corner and, once it is pressed, replaces
 * it with a dimmed scrim and a side panel of app log entries read from AppLogStore. The caller
 * owns the open state: the button requests true through onOpenChange, and Back, a scrim click or
 * the Close button request false. The level filter is local state, and the visible list is
 * recomputed from the store's entries and that filter. While open, the panel takes focus and both
 * layers swallow blocked navigation keys.
 */
package com.bradavel.app.ui.debug

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.tv.material3.Button

@Composable
fun DebugLogOverlay(
    isOpen: Boolean,
    onOpenChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Entries come straight from the shared store, so Copy, Clear and the counts all work on the
    // same list.
    val entries = AppLogStore.entries
    var filter by remember { mutableStateOf(LogFilter.ALL) }
    // Keyed on a list copy of the entries plus the filter, so the filtering reruns when the stored
    // entries or the chosen filter change and is reused otherwise.
    val filtered = remember(entries.toList(), filter) {
        entries.filter { it.matches(filter) }
    }
    // Attached to the panel Card below; it has a target only while the panel is composed.
    val panelRequester = remember { FocusRequester() }
    val context = LocalContext.current

    // Enabled only while open, so Back closes the panel first and is left to other handlers when
    // the panel is closed.
    BackHandler(enabled = isOpen) { onOpenChange(false) }
    // Runs each time isOpen changes and moves focus into the panel on opening, so remote keys go
    // to the panel rather than to the screen behind it.
    LaunchedEffect(isOpen) {
        if (isOpen) panelRequester.requestFocus()
    }

    // The high zIndex draws the overlay above sibling content in the same parent.
    Box(modifier = modifier.fillMaxSize().zIndex(999f)) {
        if (isOpen) {
            // Dimmed scrim; clicking it closes the panel
            Box(
                    modifier =
                            Modifier.fillMaxSize()
                                    .background(Color.Black.copy(alpha = 0.45f))
                                    .focusable()
                                    .onPreviewKeyEvent { keyEvent ->
                                        keyEvent.type == KeyEventType.KeyDown &&
                                                NavigationKey.shouldConsumeBlockedKey(
                                                        keyEvent.key,
                                                        shouldBlockNavigation = true
                                                )
                                    }
                                    .clickable(
                                            interactionSource = remember { MutableInteractionSource() },
                                            indication = null
                                    ) { onOpenChange(false) }
            )
            // Aligned to the right edge at 90% of the height and 52% of the width, leaving part of
            // the scrim visible on the left for closing by click.
            Card(
                    modifier =
                            Modifier.align(Alignment.CenterEnd)
                                    .fillMaxHeight(0.90f)
                                    .fillMaxWidth(0.52f)
                                    .padding(end = 20.dp)
                                    .focusRequester(panelRequester)
                                    .focusable()
                                    .onPreviewKeyEvent { keyEvent ->
                                        keyEvent.type == KeyEventType.KeyDown &&
                                                NavigationKey.shouldConsumeBlockedKey(
                                                        keyEvent.key,
                                                        shouldBlockNavigation = true
                                                )
                                    }
            ) {
                Column(
                        modifier =
                                Modifier.fillMaxSize()
                                        .background(Color(0xFF111315))
                                        .padding(14.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                ) {
                    Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Shows shown versus total count, for example "App Logs (3/10)" when the
                        // filter keeps 3 of 10 entries.
                        Text(
                                text = "App Logs (${filtered.size}/${entries.size})",
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                        )
                        Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                        ) {
                            // The context is read once from LocalContext during composition and
                            // handed to copyLogs on click.
                            Button(onClick = { copyLogs(context) }) {
                                Text(text = "Copy")
                            }
                            // Clearing the store changes the entries, which makes the filtered
                            // list above recompute to empty.
                            Button(onClick = { AppLogStore.clear() }) {
                                Text(text = "Clear")
                            }
                            Button(onClick = { onOpenChange(false) }) {
                                Text(text = "Close")
                            }
                        }
                    }
                    Row(
                            modifier =
                                    Modifier.padding(top = 8.dp, bottom = 8.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                    ) {
                        // One button per LogFilter value, in declaration order. Pressing one sets
                        // filter, which rekeys the filtered list.
                        LogFilter.values().forEach { option ->
                            val selected = filter == option
                            Button(
                                    onClick = { filter = option },
                                    modifier = Modifier.padding(0.dp)
                            ) {
                                // The selected option is marked only by a leading bullet in its
                                // label; the buttons themselves are styled alike.
                                Text(if (selected) "● ${option.label}" else option.label)
                            }
                        }
                    }
                    // A fixed color legend for the three levels. It is not interactive and does
                    // not depend on the filter.
                    Row(
                            modifier = Modifier.padding(bottom = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                    ) {
                        Text(
                                text = "LOG",
                                color = Color(0xFF9CC8FF),
                                fontWeight = FontWeight.Bold
                        )
                        Text(
                                text = "WARN",
                                color = Color(0xFFFFC857),
                                fontWeight = FontWeight.Bold
                        )
                        Text(
                                text = "ERROR",
                                color = Color(0xFFFF7B7B),
                                fontWeight = FontWeight.Bold
                        )
                    }
                    // Placed last in the Column, it is measured after the rows above, so
                    // fillMaxSize gives it the height that is left and it scrolls within that.
                    LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Rows for the filtered entries are built by logItems.
                        logItems(filtered)
                    }
                }
            }
        } else {
            // A single interaction source is shared by focusable and clickable, so focus and press
            // state belong to the same element.
            val launcherInteractionSource = remember { MutableInteractionSource() }
            // clip comes before background and border so that both are drawn inside the 64dp
            // circle; indication is null, so a press shows no ripple.
            Box(
                    modifier =
                            Modifier.align(Alignment.BottomEnd)
                                    .padding(end = 24.dp, bottom = 24.dp)
                                    .size(64.dp)
                                    .clip(CircleShape)
                                    .background(Color(0xCC131921))
                                    .border(2.dp, Color(0xFF9CC8FF), CircleShape)
                                    .focusable(interactionSource = launcherInteractionSource)
                                    .clickable(
                                            interactionSource = launcherInteractionSource,
                                            indication = null
                                    ) { onOpenChange(true) },
                    contentAlignment = Alignment.Center
            ) {
                // The content description gives screen readers a label for the icon-only button.
                Icon(
                        imageVector = Icons.Default.BugReport,
                        contentDescription = "Open app logs",
                        tint = Color(0xFF9CC8FF)
                )
            }
        }
    }
}
