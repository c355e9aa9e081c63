/*
 * Shows every title of one home row as a grid of SubjectCards, under a back button and the row's
 * title. The remote's back key and the button both leave through onGoBack, and card clicks pass
 * straight on to onMovieClick.
 */
package com.bradavel.app.ui.screens.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.components.actionButtonColors

/**
 * All titles of one home row in a grid, opened from the row's "see more" card.
 */
@Composable
fun TvMoreScreen(
    title: String,
    movies: List<Subject>,
    onMovieClick: (String, String?, String?, String?) -> Unit,
    onGoBack: () -> Unit
) {
    // Catches the system back key so it leaves the same way as the button.
    BackHandler { onGoBack() }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(
                onClick = onGoBack,
                shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                colors = actionButtonColors()
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(6.dp))
                Text("Back", fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.width(24.dp))
            Text(
                text = title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.displaySmall
            )
        }
        // Adaptive columns fit as many as they can at 140dp or more with 24dp gaps, stretched to
        // fill the width: a 1200dp width gives (1200 + 24) / (140 + 24) = 7 columns. A null
        // subjectId still yields a unique key, such as null_3.
        Spacer(modifier = Modifier.height(24.dp))

        // Same spacing as the filter grid, with columns as wide as the row's posters.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(140.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 64.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // The index keeps keys unique where a subjectId repeats in the row.
            itemsIndexed(movies, key = { index, movie -> "${movie.subjectId}_$index" }) { _, movie ->
                SubjectCard(movie, onMovieClick)
            }
        }
    }
}
