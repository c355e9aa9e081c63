/*
 * Lays out one picker option as its label with a check mark on the option in use, leaving focus,
 * click and colours to the Surface around it.
 */
package com.bradavel.app.ui.screens.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

/**
 * One picker row: the label, and a check mark on the option in use. Colours come from the
 * surrounding Surface's content colour.
 */
@Composable
internal fun QualityOptionContent(isSelected: Boolean, label: String) {
    // SpaceBetween pushes the check mark to the far edge, while the label stays at the start.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
        // The icon exists only when selected, so unselected rows carry no hidden mark.
        if (isSelected) {
            Icon(Icons.Default.Check, "Selected", modifier = Modifier.size(18.dp))
        }
    }
}
