/*
 * Shows a centred error block with a fixed heading, the caller's message dimmed beneath it and a
 * Retry button that calls onRetry directly. The screen keeps no state of its own: retrying means
 * the caller reruns its load and decides whether this screen is still shown.
 */
package com.bradavel.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * Full-area error state: the failure message and a Retry button that repeats the failed load.
 */
@Composable
fun TvErrorScreen(message: String, onRetry: () -> Unit) {
    // The Box fills whatever space the caller gives it and centres the column both ways, so the
    // block sits in the middle whatever the message length.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "Something went wrong",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
            // The caller's message is shown as given; the side padding and centred alignment make
            // long messages wrap inside the screen instead of running to its edges.
            Text(
                text = message,
                color = Color.White.copy(alpha = 0.6f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(horizontal = 48.dp)
            )
            // On focus the button grows by a tenth and swaps to the white fill and black text from
            // actionButtonColors, matching the other action buttons on the dark backdrop.
            Button(
                onClick = onRetry,
                shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                colors = actionButtonColors(),
                scale = ButtonDefaults.scale(focusedScale = 1.1f)
            ) {
                Text("Retry", fontWeight = FontWeight.Bold)
            }
        }
    }
}
