package com.bradavel.app.ui.screens.details

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

// --- CUSTOM IMMERSIVE BUTTON (TV Optimized) ---
@Composable
fun ImmersiveButton(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    isPrimary: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    startToFocus: androidx.compose.ui.focus.FocusRequester? = null,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val transition = updateTransition(isFocused, label = "btn")
    val scale by transition.animateFloat(label = "scl") { if (it) 1.05f else 1f }
    // When focused, the fill turns solid white, and the text colour below flips to black so it
    // stays readable. Unfocused, primary buttons use 0.2 alpha and the others 0.05.
    val bg by transition.animateColor(label = "bg") { if (it) Color.White else if (isPrimary) Color.White.copy(alpha=0.2f) else Color.White.copy(alpha=0.05f) }
    val txt by transition.animateColor(label = "txt") { if (it) Color.Black else Color.White }
    // The border is 1dp only while unfocused.
    val bdr by transition.animateDp(label = "bdr") { if (it) 0.dp else 1.dp }

    // Corners grow slightly while focused
    val shp = if (isFocused) RoundedCornerShape(16.dp) else RoundedCornerShape(12.dp)

    // Focus changes update the local animation state and are also reported to the caller.
    val bm = Modifier.onFocusChanged { isFocused = it.isFocused; onFocusChanged(it.isFocused) }.focusable().then(if (startToFocus != null) Modifier.focusProperties { this.start = startToFocus } else Modifier)

    Surface(
        onClick = onClick,
        modifier = modifier.scale(scale).then(bm),
        colors = ClickableSurfaceDefaults.colors(containerColor = bg),
        border = ClickableSurfaceDefaults.border(border = Border(border = androidx.compose.foundation.BorderStroke(bdr, Color.White.copy(alpha=0.2f)))),
        shape = ClickableSurfaceDefaults.shape(shape = shp),
        glow = ClickableSurfaceDefaults.glow(glow = Glow(elevationColor = Color.White, elevation = 20.dp)),
        interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    ) {
        // The height is fixed at 54dp, so the vertical padding stays zero.
        Row(Modifier.padding(horizontal = 24.dp, vertical = 0.dp).height(54.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Icon(icon, null, tint = txt, modifier = Modifier.size(24.dp))
            Text(title, color = txt, fontWeight = FontWeight.Bold, maxLines = 1, style = MaterialTheme.typography.titleMedium)
        }
    }
}

// Strips season markers (S1, S1-S3, Season 2, (2), ": S1" ...) and trailing separators;
// falls back to the trimmed original if nothing would remain.
private fun cleanTitle(title: String): String {
    if (title.isBlank()) return title
    var cleaned = title.trim()
    val seasonPatterns = listOf(
        Regex("\\s+[Ss]\\d+(?:\\s*-\\s*[Ss]?\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s+Season\\s+\\d+(?:\\s*-\\s*\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s+\\(\\d+\\)(?=\\s+|\\[|$)"),
        Regex("\\s*[:\uff1a\\-]\\s*[Ss]\\d+(?:\\s*-\\s*[Ss]?\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s*[:\uff1a\\-]\\s*Season\\s+\\d+(?:\\s*-\\s*\\d+)?(?=\\s+|\\[|$)")
    )
    // Each lookahead stops before a space or "[", so bracketed labels survive: "Dark S1-S3
    // [Netflix]" becomes "Dark [Netflix]".
    for (pattern in seasonPatterns) {
        cleaned = pattern.replace(cleaned, "")
    }
    // Also drops separators already dangling on the input, e.g. "Dark -" becomes "Dark".
    val stripped = Regex("[\\s\\-\\.:\uff1a]+$").replace(cleaned, "")
    // The fallback returns the trimmed input, not the partly cleaned text; e.g. "- S2" is removed
    // entirely by the ": S1" pattern, so "- S2" comes back unchanged.
    return if (stripped.isNotBlank()) stripped.trim() else title.trim()
}

@Composable
fun TitleWithLabels(title: String) {
    // The lazy (.*?) keeps "[A][B]" as two labels rather than one; the empty text between them is
    // skipped below.
    val regex = remember { Regex("\\[(.*?)\\]") }
    val matches = regex.findAll(title).toList()
    val parts = title.split(regex)

    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        parts.forEachIndexed { index, part ->
            if (part.trim().isNotEmpty()) {
                Text(
                    text = part.trim(),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.displayMedium
                )
            }

            // split() yields one more piece than there are matches, so the label found after part
            // index sits at the same index; the last part never gets a label. Example: "Dark [HD]
            // Extra" gives parts "Dark ", " Extra" and the label "HD".
            if (index < matches.size) {
                val labelContent = matches[index].groupValues[1]
                Spacer(Modifier.width(12.dp))

                // The match ignores case; only these labels get the red fill and border.
                val isNetflix = labelContent.lowercase().contains("netflix")
                val containerColor = if (isNetflix) Color(0xFFE50914).copy(alpha = 0.4f) else Color.White.copy(alpha = 0.15f)
                val borderColor = if (isNetflix) Color(0xFFE50914) else Color.White.copy(alpha = 0.2f)

                Box(
                    modifier = Modifier
                        .background(containerColor, RoundedCornerShape(6.dp))
                        .border(1.dp, borderColor, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = labelContent.uppercase(),
                        color = Color.White,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.0f.sp,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Spacer(Modifier.width(12.dp))
            }
        }
    }
}
