/*
 * Turns the home view model's state into the TV feed: a pulsing skeleton while it loads, a
 * full-screen error with a reload, and on success a lazy column with one item per operating item.
 * Each row picks its layout from the item's type, either an exact BANNER or a SUBJECTS or FILTER
 * prefix, and OperatingSection holds that dispatch. validateHomeRow and
 * HomeSectionSafeModeFallback let a row with nothing to draw be replaced by a reload panel. Only
 * the banner takes initial focus, through a flag this screen owns, raises again on each reload,
 * and the banner clears once focus is taken. SubjectCard is shared with the full-list grid.
 */
package com.bradavel.app.ui.screens.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.bradavel.app.data.models.Ad
import com.bradavel.app.data.models.BannerItem
import com.bradavel.app.data.models.FilterRequest
import com.bradavel.app.data.models.OperatingItem
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.components.TvErrorScreen
import com.bradavel.app.ui.components.actionButtonColors
import com.bradavel.app.ui.screens.HomeRefreshAction

/**
 * The home feed: a skeleton while loading, the error with a retry, then one row per operating
 * item with the banner taking focus each time the feed starts over.
 */
@Composable
fun TvHomeScreen(
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = viewModel(),
    onMovieSelected: (String, String?, String?, String?) -> Unit = TvHomeScreenUnusedLambda,
    onAdSelected: (Ad) -> Unit = TvHomeScreenAdClickLambda,
    onFilterChange: (String, Int, String?) -> Unit = TvHomeScreenGenreClickLambda,
    onMoreMoviesChange: (String, List<Subject>) -> Unit = TvHomeScreenSeeAllClickLambda,
) {
    // The drawn state, read for its latest value only; the effect below must see every Loading,
    // including one the drawn state skips.
    val uiState by viewModel.uiState.collectAsState()
    // Held as a MutableState and passed whole to the row content, not as a plain value. It starts
    // true, so the first feed also offers the banner focus, and the effect below sets it again on
    // each reload.
    val pendingHomeAutofocus = remember { mutableStateOf(true) }
    // Counts the Loading states seen, one per reload. Its only use is as the key of the list
    // below, so each new value gives the list a fresh scroll position.
    var feedStarts by remember { mutableIntStateOf(0) }

    // A reload from the fresh cache can pass Loading between two frames, so the drawn state may
    // never show it; the flow itself is watched instead. Each reload puts the feed back at its
    // first row and lets the banner take focus again.
    LaunchedEffect(viewModel) {
        viewModel.uiState.collect { state ->
            if (state is HomeUiState.Loading) {
                pendingHomeAutofocus.value = true
                feedStarts++
            }
        }
    }

    Box(modifier = modifier) {
        // Bound to a local so the smart casts to Error and Success hold inside each branch, since
        // a delegated property can't be smart-cast.
        when (val state = uiState) {
            is HomeUiState.Loading -> TvHomeSkeleton()
            is HomeUiState.Error -> TvErrorScreen(state.message, remember(viewModel) { HomeRefreshAction(viewModel) })
            is HomeUiState.Success -> {
                // Rows are drawn in the order of operatingList, and the key and content-type
                // lambdas below read this same list by index.
                val rows = state.operatingList
                // A new list state per reload, so the feed opens at its first row.
                key(feedStarts) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = rememberLazyListState(),
                        contentPadding = PaddingValues(bottom = 32.dp),
                        verticalArrangement = Arrangement.spacedBy(32.dp)
                    ) {
                        // Built inside the LazyColumn content so it closes over this pass's rows
                        // and callbacks. Each item then calls it with its own item scope and
                        // index.
                        val rowContent = RowItemContent(
                            rows,
                            onMovieSelected,
                            onAdSelected,
                            onFilterChange,
                            onMoreMoviesChange,
                            pendingHomeAutofocus,
                            viewModel,
                        )
                        // count must stay equal to rows.size, because the key and content-type
                        // lambdas look rows up by the index they are given.
                        items(
                            count = rows.size,
                            key = RowIndexedKeyLambda(TvHomeScreenRowKeyLambda, rows),
                            contentType = RowContentTypeLambda(rows),
                        ) { index ->
                            rowContent(this, index)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Prefix match, so any type that begins with SUBJECTS counts. The match is case-sensitive, so a
 * null type or a lower-case one is not a subject row.
 */
private fun OperatingItem.isSubjectRow() = type?.startsWith("SUBJECTS") == true

/**
 * Same rule for FILTER. No type can start with both prefixes, so the subject and filter branches
 * never compete for one item.
 */
private fun OperatingItem.isFilterRow() = type?.startsWith("FILTER") == true

/**
 * Checks that a row holds what its type draws from; an empty row would otherwise draw as a bare
 * title, so it gets the fallback instead.
 */
internal fun validateHomeRow(item: OperatingItem): HomeRowValidation = when {
    // BANNER must match exactly. A missing banner, null items and an empty list all count as
    // empty. The checks run in order, and a type that matches none of them, known or not, gives
    // Ok.
    item.type == "BANNER" && item.banner?.items.isNullOrEmpty() ->
        HomeRowValidation.Invalid("Banner has no items")
    // A null subjects list and an empty one are treated alike, and the same goes for filters
    // below.
    item.isSubjectRow() && item.subjects.isNullOrEmpty() ->
        HomeRowValidation.Invalid("Row has no titles")
    item.isFilterRow() && item.filters.isNullOrEmpty() ->
        HomeRowValidation.Invalid("Row has no filters")
    else -> HomeRowValidation.Ok
}

/**
 * Stands in for a row that can't be drawn, keeping the feed's layout and offering a reload.
 */
@Composable
internal fun HomeSectionSafeModeFallback(title: String, reason: String, onRetry: () -> Unit) {
    // A faint panel the full width of a row, carrying the row's own title, so the feed keeps its
    // spacing where the row would have been.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(12.dp))
            .padding(24.dp)
    ) {
        RowTitle(title)
        Text(
            text = reason,
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The button only forwards onRetry; what a retry reloads is decided by the caller.
        Button(
            onClick = onRetry,
            colors = actionButtonColors()
        ) {
            Text("Retry", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws one home row by its type; types the feed doesn't draw take no space.
 */
@Composable
internal fun OperatingSection(
    section: OperatingItem,
    onMovieClick: (String, String?, String?, String?) -> Unit,
    onAdClick: (Ad) -> Unit,
    onGenreClick: (String, Int, String?) -> Unit,
    onSeeAllClick: (String, List<Subject>) -> Unit,
    requestAutofocus: Boolean,
    onAutofocusHandled: () -> Unit,
) {
    // Checked top-down: the exact BANNER first, then the two prefixes. An item of any other type
    // emits nothing here.
    when {
        // orEmpty gives a banner with no items an empty list to draw; validateHomeRow is the place
        // where such a banner is flagged.
        section.type == "BANNER" -> HomeBanner(
            items = section.banner?.items.orEmpty(),
            onMovieClick = onMovieClick,
            onAdClick = onAdClick,
            requestAutofocus = requestAutofocus,
            onAutofocusHandled = onAutofocusHandled,
        )
        section.isSubjectRow() -> SubjectRow(section, onMovieClick, onSeeAllClick)
        section.isFilterRow() -> FilterRow(section, onGenreClick)
    }
}

@Composable
private fun RowTitle(title: String) {
    // Shared by every row and by the fallback, so titles have the same style and the same 12dp gap
    // before their content across the feed.
    Text(
        text = title,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(bottom = 12.dp)
    )
}

@Composable
private fun HomeBanner(
    items: List<BannerItem>,
    onMovieClick: (String, String?, String?, String?) -> Unit,
    onAdClick: (Ad) -> Unit,
    requestAutofocus: Boolean,
    onAutofocusHandled: () -> Unit,
) {
    // Remembered, so the same requester stays attached to the first card across recompositions
    // such as ad rotation.
    val focusRequester = remember { FocusRequester() }
    // Focus is taken once, then the flag is handed back, so later redraws (ad rotation) leave
    // focus where the user moved it.
    LaunchedEffect(requestAutofocus) {
        // Only a true value acts. When the flag is handed back as false, the effect restarts with
        // the new key and does nothing.
        if (requestAutofocus) {
            focusRequester.requestFocus()
            // Cleared only after requestFocus, so a reload that sets the flag true again restarts
            // this effect and focuses the banner anew.
            onAutofocusHandled()
        }
    }

    // A plain scrolling row: the banner holds few items, and all of them exist as soon as the
    // row does, so the first one can take focus at once.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // Only the first card carries the requester. A click plays the item's ad when it has one,
        // and otherwise opens the subject.
        items.forEachIndexed { index, item ->
            val subject = item.subject
            BannerCard(
                item = item,
                modifier = if (index == 0) Modifier.focusRequester(focusRequester) else Modifier,
                onClick = {
                    val ad = item.ad
                    if (ad != null) {
                        onAdClick(ad)
                    } else {
                        // Each field prefers the nested subject and falls back to the item. A
                        // banner with no subject and subjectId "42" opens "42" with the item's own
                        // title and image and a null detail path. With neither id, an empty string
                        // is passed.
                        onMovieClick(
                            subject?.subjectId ?: item.subjectId ?: "",
                            subject?.title ?: item.title,
                            subject?.imageUrl ?: item.imageUrl,
                            subject?.detailed_path
                        )
                    }
                }
            )
        }
    }
}

@Composable
private fun BannerCard(item: BannerItem, modifier: Modifier, onClick: () -> Unit) {
    // Each card has its own source, read for focus so the border can follow it. The container
    // colour is the same focused or not, so only the 3dp border and the 1.05 scale show focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Prefers the banner's own title over the subject's, the reverse of the click above, and is
    // empty when both are null.
    val title = item.title ?: item.subject?.title ?: ""

    Surface(
        onClick = onClick,
        modifier = modifier
            .width(480.dp)
            .height(240.dp)
            .border(
                width = if (isFocused) 3.dp else 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(16.dp)
            ),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xFF262626),
            focusedContainerColor = Color(0xFF262626),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        interactionSource = interactionSource
    ) {
        // Fills and crops the 480 by 240 card. It has no description, because the title text drawn
        // over it already names the item.
        AsyncImage(
            model = item.imageUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Darkens the lower part so the title stays readable over bright artwork.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
        )
        // At most two lines, anchored bottom-left over the darkened part of the gradient.
        Text(
            text = title,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.align(Alignment.BottomStart).padding(20.dp)
        )
    }
}

@Composable
private fun SubjectRow(
    section: OperatingItem,
    onMovieClick: (String, String?, String?, String?) -> Unit,
    onSeeAllClick: (String, List<Subject>) -> Unit,
) {
    // A null title and null subjects become empty, so a row that reaches here without titles draws
    // only its heading and the See More item.
    val title = section.title ?: ""
    val subjects = section.subjects.orEmpty()
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitle(title)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Built inside the LazyRow content so it closes over this row's subjects and click
            // handler. Each item calls it with its own scope and index.
            val itemContent = SubjectRowItemContent(subjects, onMovieClick)
            // Subjects without an id fall back to their hash code as the key.
            items(
                count = subjects.size,
                key = SubjectRowKeyLambda({ it.subjectId ?: it.hashCode() }, subjects),
                contentType = SubjectRowContentTypeLambda({ it.subjectType }, subjects),
            ) { index ->
                itemContent(this, index)
            }
            // Always the last item, after every subject. It gets the row's title and the whole
            // subjects list, not only the cards on screen.
            item {
                SubjectRowSeeMoreItem(onSeeAllClick, title, subjects).invoke(this)
            }
        }
    }
}

@Composable
private fun FilterRow(section: OperatingItem, onGenreClick: (String, Int, String?) -> Unit) {
    // Each filter becomes one button, and a null filter title shows as blank text.
    val filters = section.filters.orEmpty()
    // The filter grid pages through the channel FilterRequest asks for by default.
    val channelId = FilterRequest().channelId
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitle(section.title ?: "")
        LazyRow(
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Items are indexed without keys, so filters are known only by their position in the
            // list.
            items(filters.size) { index ->
                val genre = filters[index].title
                // The first argument is never null (it is empty when the title is null), while the
                // third keeps the raw value, null included.
                Button(
                    onClick = { onGenreClick(genre ?: "", channelId, genre) },
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                    colors = actionButtonColors(),
                    scale = ButtonDefaults.scale(focusedScale = 1.1f)
                ) {
                    Text(genre ?: "", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Poster card of a home or list row: artwork with the title under it.
 */
@Composable
fun SubjectCard(subject: Subject, onMovieClick: (String, String?, String?, String?) -> Unit) {
    // Shared with the Surface, so the border and title colour follow the card's focus.
    val interactionSource = remember { MutableInteractionSource() }
    // Focus shows as a 3dp white border and a fully white title. Unfocused, there is no border and
    // the title is drawn at 80% alpha.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // 140dp wide. The 2:3 aspect ratio below makes the poster 210dp tall, the same footprint as
    // SeeMoreCard and the skeleton's poster placeholders.
    Column(modifier = Modifier.width(140.dp)) {
        // Passes an empty id when subjectId is null. The title, image and detail path are passed
        // as they are, nulls included.
        Surface(
            onClick = { onMovieClick(subject.subjectId ?: "", subject.title, subject.imageUrl, subject.detailed_path) },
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
            AsyncImage(
                model = subject.imageUrl,
                contentDescription = subject.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Kept to one line, so every card in a row has the same height however long its title is.
        Text(
            text = subject.title ?: "",
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.8f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleSmall
        )
    }
}

/**
 * The card closing a subject row, the size of a poster, that opens the whole row.
 */
@Composable
internal fun SeeMoreCard(onClick: () -> Unit) {
    // Same 140 by 210 footprint as a poster, so the row's spacing stays even. On focus the colours
    // invert to a white card with black content.
    Surface(
        onClick = onClick,
        modifier = Modifier.width(140.dp).aspectRatio(2f / 3f),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.08f),
            contentColor = Color.White,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f)
    ) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(32.dp))
            Spacer(modifier = Modifier.height(8.dp))
            Text("See More", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Placeholder of the feed's shape, a banner and poster rows, pulsing while the data loads.
 */
@Composable
fun TvHomeSkeleton() {
    // One transition drives the colour of every placeholder, so they all pulse in step.
    val infiniteTransition = rememberInfiniteTransition(label = "HomeSkeleton")
    // Runs from 0.3 to 0.7 in 1000ms and then back the same way, so one full pulse takes two
    // seconds.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "HomeSkeletonAlpha"
    )
    val color = Color(0xFF262626).copy(alpha = alpha)

    // Two rows of six posters, each row 6 × 140 + 5 × 20 = 940dp wide. clipToBounds keeps the
    // placeholders within this column's bounds.
    Column(
        modifier = Modifier.fillMaxSize().clipToBounds(),
        verticalArrangement = Arrangement.spacedBy(32.dp)
    ) {
        // Same 480 by 240 size and 16dp corners as a BannerCard.
        Box(modifier = Modifier.width(480.dp).height(240.dp).background(color, RoundedCornerShape(16.dp)))
        repeat(2) {
            Column {
                Box(modifier = Modifier.width(200.dp).height(24.dp).background(color, RoundedCornerShape(6.dp)))
                Spacer(modifier = Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    repeat(6) {
                        Box(modifier = Modifier.width(140.dp).aspectRatio(2f / 3f).background(color, RoundedCornerShape(12.dp)))
                    }
                }
            }
        }
    }
}
