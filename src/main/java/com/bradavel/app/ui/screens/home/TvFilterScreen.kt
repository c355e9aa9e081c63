/*
 * Shows a TV grid of titles for one channel and an optional genre, driven by the uiState flow of
 * FilterViewModel. TvFilterScreen collects that state and starts a fresh load whenever channelId
 * or selectedGenre changes. It renders a skeleton, an empty-result message, a paged grid, or an
 * error with retry. Each cell is a FilterSubjectCard that tracks its own focus to draw a border
 * and brighten its title, and passes id, title, image and path to onMovieClick. The grid itself
 * pulls further pages: cells near the end ask the view model for more while hasMore is true.
 */
package com.bradavel.app.ui.screens.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.components.TvErrorScreen

@Composable
fun TvFilterScreen(
    channelName: String,
    channelId: Int,
    selectedGenre: String?,
    viewModel: FilterViewModel = viewModel(),
    onMovieClick: (String, String?, String?, String?) -> Unit,
    onGoBack: () -> Unit
) {
    // System back leaves the grid for the home feed
    BackHandler { onGoBack() }

    val uiState by viewModel.uiState.collectAsState()

    // Keyed on channelId and selectedGenre, so changing either cancels and restarts the effect
    // with a refresh, while recompositions with the same values do not reload.
    LaunchedEffect(channelId, selectedGenre) {
        viewModel.loadFilterData(channelId, selectedGenre, isRefresh = true)
    }

    Column(modifier = Modifier.fillMaxSize().padding(end = 48.dp, bottom = 32.dp)) {
        // Binding uiState to a local val lets each branch smart-cast it to its subtype.
        when (val state = uiState) {
            is FilterUiState.Loading -> {
                TvHomeSkeleton()
            }
            is FilterUiState.Success -> {
                val movies = state.items
                val hasMore = state.hasMore
                
                // A successful load with no items shows this message instead of an empty grid.
                if (movies.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No items found for this selection", color = Color.White.copy(alpha = 0.3f))
                    }
                } else {
                    // Adaptive columns fit as many 180dp-or-wider cells as the width allows,
                    // counting the 24dp gaps; for example, 1000dp fits 5 columns, because 5×180 +
                    // 4×24 = 996.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(180.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 64.dp),
                        verticalArrangement = Arrangement.spacedBy(32.dp),
                        horizontalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        // The key pairs subjectId with the index, so repeated ids across pages do
                        // not collide; a null subjectId still yields a distinct key such as
                        // "null_3".
                        itemsIndexed(movies, key = { index, movie -> "${movie.subjectId}_$index" }) { index, movie ->
                            FilterSubjectCard(movie, onMovieClick)
                            
                            // Load more once one of the last four items is shown
                            if (index >= movies.size - 4 && hasMore) {
                                // With 20 items, cells 16 to 19 qualify. Each runs its own effect
                                // once it enters composition, so several loadMore calls can fire
                                // for the same page end.
                                LaunchedEffect(index) {
                                    viewModel.loadMore(channelId, selectedGenre)
                                }
                            }
                        }
                    }
                }
            }
            is FilterUiState.Error -> {
                // Retry repeats the same refresh load as the initial effect.
                TvErrorScreen(
                    state.message,
                    { viewModel.loadFilterData(channelId, selectedGenre, isRefresh = true) }
                )
            }
            else -> {}
        }
    }
}

@Composable
private fun FilterSubjectCard(movie: Subject, onMovieClick: (String, String?, String?, String?) -> Unit) {
    // The screen remembers one interaction source per card and shares it with the Surface, so its
    // focus state drives both the border width and the title colour.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
        // The poster is 2:3, and the container colour is the same whether focused or not, so only
        // the border and the 1.1× scale mark focus. A null subjectId is passed on as an empty
        // string.
        androidx.tv.material3.Surface(
            onClick = { onMovieClick(movie.subjectId ?: "", movie.title, movie.imageUrl, movie.detailed_path ) },
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .border(
                    width = if (isFocused) 3.dp else 0.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(12.dp)
                ),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = Color(0xFF262626),
                focusedContainerColor = Color(0xFF262626),
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f),
            interactionSource = interactionSource
        ) {
            // Crop fills the 2:3 frame, trimming images of other aspect ratios rather than
            // letterboxing them.
            AsyncImage(
                model = movie.imageUrl,
                contentDescription = movie.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Rating Badge (Top Right)
            if (movie.imdbRatingValue != null) {
                // The badge is drawn only when a rating value exists, pinned inside the top-right
                // corner over the image.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.7f), androidx.tv.material3.MaterialTheme.shapes.small)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    androidx.compose.material3.Text(
                        text = "★ ${movie.imdbRatingValue}",
                        color = Color(0xFFFFD700),
                        style = androidx.compose.material3.MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        
        Spacer(Modifier.height(12.dp))
        
        // A null title renders as an empty line, kept to one line with an ellipsis.
        Text(
            text = movie.title ?: "",
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.8f),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = androidx.tv.material3.MaterialTheme.typography.titleMedium
        )
        
        // Metadata row: release year and first genre
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Takes the text before the first dash, so "2019-05-03" gives "2019", and a date
            // without a dash is shown whole. A null date falls back to "2024".
            val year = movie.releaseDate?.split("-")?.firstOrNull() ?: "2024"
            Text(year, color = Color.White.copy(alpha = 0.4f), style = androidx.tv.material3.MaterialTheme.typography.labelMedium)
            Text(" • ", color = Color.White.copy(alpha = 0.2f), style = androidx.tv.material3.MaterialTheme.typography.labelMedium)
            // Takes the text before the first comma without trimming, so "Action,Drama" gives
            // "Action". A null genre shows "Movie".
            val genreText = movie.genre?.split(",")?.firstOrNull() ?: "Movie"
            Text(
                genreText, 
                color = Color.White.copy(alpha = 0.4f), 
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = androidx.tv.material3.MaterialTheme.typography.labelMedium
            )
        }
    }
}
