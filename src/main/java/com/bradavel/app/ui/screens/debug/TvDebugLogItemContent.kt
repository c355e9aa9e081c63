/*
 * Draws one entry of a debug log list as a focusable rounded surface with a level badge and the
 * message. The surface's interaction source is also collected as focus state, and that state
 * drives the tint and border so a focused row stands out.
 */
package com.bradavel.app.ui.screens.debug

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bradavel.app.ui.debug.AppLogEntry
import com.bradavel.app.ui.debug.AppLogLevel

internal class TvDebugLogItemContent(
    private val items: List<AppLogEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller must pass indices from the same list
        // this instance holds.
        val entry = items[index]
        // Remembered so the same source survives recomposition and the focus state is not lost.
        val interactionSource = remember { MutableInteractionSource() }
        val focused by interactionSource.collectIsFocusedAsState()
        // There is no else branch, so every AppLogLevel needs a case here and in the label below.
        val badgeColor = when (entry.level) {
            AppLogLevel.LOG -> Color(0xFF9CC8FF)
            AppLogLevel.WARNING -> Color(0xFFFFC857)
            AppLogLevel.ERROR -> Color(0xFFFF7B7B)
        }
        val badgeLabel = when (entry.level) {
            AppLogLevel.LOG -> "LOG"
            AppLogLevel.WARNING -> "WARN"
            AppLogLevel.ERROR -> "ERROR"
        }

        // The empty onClick keeps the surface clickable, and so focusable by D-pad; selecting a
        // row does nothing. Focused rows get a 0.18-alpha fill and a 2 dp full-color border,
        // unfocused rows 0.08 and a 1 dp border at 0.25 alpha.
        Surface(
            onClick = {},
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = badgeColor.copy(alpha = if (focused) 0.18f else 0.08f),
                contentColor = Color.White,
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.005f),
            interactionSource = interactionSource,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .border(
                    width = if (focused) 2.dp else 1.dp,
                    color = if (focused) badgeColor else badgeColor.copy(alpha = 0.25f),
                    shape = RoundedCornerShape(10.dp),
                ),
        ) {
            // The badge text comes first, then the message, on one row with no spacing set.
            Row {
                Text(text = badgeLabel, color = badgeColor)
                Text(text = entry.message)
            }
        }
    }
}
