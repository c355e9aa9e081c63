package com.bradavel.app.ui.screens.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

/**
 * Row content for a button slot: an 18dp icon with no content description, since the text beside
 * it names the action, then an 8dp gap.
 */
internal val copyLastErrorButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Copy Last Error", fontWeight = FontWeight.Bold)
    }

/**
 * Same layout as the copy button: icon, 8dp gap, bold label.
 */
internal val clearAllButtonContent: @Composable (RowScope.() -> Unit) =
    @Composable {
        Icon(Icons.Default.DeleteSweep, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Clear All", fontWeight = FontWeight.Bold)
    }

/**
 * Trailing item that leaves 48dp of empty space after the last list entry.
 */
internal val listBottomSpacer: @Composable (LazyItemScope.() -> Unit) =
    @Composable {
        Spacer(modifier = Modifier.height(48.dp))
    }
