package com.bradavel.app.ui.screens.details

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Placeholder skeleton for the details screen, with a pulsing alpha on its blocks.
@Composable
fun DetailSkeleton() {
    val infiniteTransition = rememberInfiniteTransition(label = "DetailSkeleton")
    // Reverse mode runs 0.3 to 0.7 over 1000ms and then back, so one full pulse takes 2 seconds
    // with no jump at the wrap.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f, targetValue = 0.7f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Reverse),
        label = "DetailSkeletonAlpha"
    )
    // Every block shares this one colour, so they all pulse in step. Reading the animated alpha
    // here also recomposes the whole skeleton on each frame.
    val c = Color(0xFF262626).copy(alpha = alpha)
    Row(modifier = Modifier.fillMaxSize().padding(start = 48.dp, top = 100.dp, end = 48.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The 0.55/0.45 weights split the width left after the outer 48dp side paddings, and this
        // column's end padding is the gutter between the two columns.
        Column(modifier = Modifier.weight(0.55f).padding(end = 48.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Title
            Box(Modifier.width(300.dp).height(40.dp).background(c, RoundedCornerShape(8.dp)))
            Spacer(Modifier.height(16.dp))
            // Rating badges
            Box(Modifier.width(200.dp).height(20.dp).background(c, RoundedCornerShape(4.dp)))
            Spacer(Modifier.height(24.dp))
            // Overview lines
            Box(Modifier.fillMaxWidth().height(100.dp).background(c, RoundedCornerShape(8.dp)))
            Spacer(Modifier.height(32.dp))
            // Buttons
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.width(160.dp).height(50.dp).background(c, RoundedCornerShape(8.dp)))
                Box(Modifier.width(160.dp).height(50.dp).background(c, RoundedCornerShape(8.dp)))
            }
        }
        Column(modifier = Modifier.weight(0.45f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.width(100.dp).height(24.dp).background(c, RoundedCornerShape(4.dp)))
                Box(Modifier.width(100.dp).height(24.dp).background(c, RoundedCornerShape(4.dp)))
            }
            Spacer(Modifier.height(24.dp))
            // Padding is applied before background, so each 80dp slot draws a 68dp block and
            // leaves its bottom 12dp unpainted as the gap between rows.
            repeat(4) { Box(Modifier.fillMaxWidth().height(80.dp).padding(bottom = 12.dp).background(c, RoundedCornerShape(12.dp))) }
        }
    }
}
