/*
 * Draws one loading placeholder cell for a lazy grid: a poster-shaped box above two shorter bars,
 * all in the same shimmer colour and stacked from the top-left. The cell looks the same for every
 * index, so the grid can repeat it as often as it needs while results load.
 */
package com.bradavel.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class SearchSkeletonItem(
    private val shimmer: Long,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The poster fills the cell width at a 2:3 aspect ratio, so a cell 150dp wide gets a
            // box 225dp tall with 12dp rounded corners.
            Box(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .background(Color(shimmer.toULong()), RoundedCornerShape(12.dp)))
            Spacer(modifier = Modifier.height(12.dp))
            // The 120dp by 20dp bar stands in for a title line, and the 80dp by 14dp bar below it
            // stands in for a secondary line.
            Box(modifier = Modifier
                .width(120.dp)
                .height(20.dp)
                .background(Color(shimmer.toULong()), RoundedCornerShape(4.dp)))
            Spacer(modifier = Modifier.height(8.dp))
            Box(modifier = Modifier
                .width(80.dp)
                .height(14.dp)
                .background(Color(shimmer.toULong()), RoundedCornerShape(4.dp)))
        }
    }
}
