package com.bradavel.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.ButtonDefaults

/**
 * The dark backdrop behind every screen but the player, in the colour the screens paint their own
 * panels with, so their edges blend into it.
 */
@Composable
fun AppBackground(content: @Composable () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF1C012C))) {
        content()
    }
}

/**
 * The plain action button on that backdrop: a faint fill with white text, turning white with
 * black text on focus so the label stays readable.
 */
fun actionButtonColors() = ButtonDefaults.colors(
    containerColor = Color.White.copy(alpha = 0.1f),
    contentColor = Color.White,
    focusedContainerColor = Color.White,
    focusedContentColor = Color.Black
)
