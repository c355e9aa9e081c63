/*
 * Shows the detail page for one movie or series on a TV screen and lets the viewer play it, open
 * its trailer, switch seasons and episodes, open related titles, or save it into named lists.
 * TvMovieDetailScreen holds all screen state in remembered values. A LaunchedEffect keyed on
 * subjectId, detailPath and retryCount fetches the details and then the recommendations through
 * ApiClient, and its isLoading and errorMessage results choose between DetailSkeleton,
 * TvErrorScreen and the loaded two-column layout. The shown title passes through cleanTitle and
 * then TitleWithLabels, which turns bracketed parts into badges. Saved-list data comes from
 * FavoritesViewModel and drives both the My List button and the side overlay, while two
 * FocusRequesters move focus to the first action button once loading ends and into the overlay
 * when it opens.
 */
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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import coil.compose.AsyncImage
import com.bradavel.app.data.api.ApiClient
import com.bradavel.app.data.models.MovieDetailData
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.components.TvErrorScreen
import com.bradavel.app.ui.screens.favorites.FavoritesViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Placeholder skeleton for the details screen, with a pulsing alpha on its blocks.
@Composable
fun DetailSkeleton() {
    // The transition lives only while the skeleton is composed, so leaving the loading branch
    // stops the pulse.
    val infiniteTransition = rememberInfiniteTransition(label = "DetailSkeleton")
    // Alpha climbs from 0.3 to 0.7 in 1000 ms and, with RepeatMode.Reverse, falls back in another
    // 1000 ms, so one full pulse takes 2000 ms.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f, targetValue = 0.7f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Reverse),
        label = "DetailSkeletonAlpha"
    )
    // One color is shared by every block, so all blocks pulse in step. Reading alpha here
    // recomposes the skeleton on each animation frame.
    val blockColor = Color(0xFF262626).copy(alpha = alpha)
    // The padding of 48 dp sides and 100 dp top matches the loaded content Row, so the blocks sit
    // where the real title, badges and lists will appear.
    Row(modifier = Modifier.fillMaxSize().padding(start = 48.dp, top = 100.dp, end = 48.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The 0.55 weight and 64 dp gap side mirror the loaded left column, which holds the title,
        // badges, description and buttons.
        Column(modifier = Modifier.weight(0.55f).padding(end = 48.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Title
            Box(Modifier.width(300.dp).height(40.dp).background(blockColor, RoundedCornerShape(8.dp)))
            Spacer(Modifier.height(16.dp))
            // Rating badges
            Box(Modifier.width(200.dp).height(20.dp).background(blockColor, RoundedCornerShape(4.dp)))
            Spacer(Modifier.height(24.dp))
            // Overview lines
            Box(Modifier.fillMaxWidth().height(100.dp).background(blockColor, RoundedCornerShape(8.dp)))
            Spacer(Modifier.height(32.dp))
            // Buttons
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Two 160 dp by 50 dp blocks are sized close to the 52 dp tall action buttons of
                // the loaded screen.
                Box(Modifier.width(160.dp).height(50.dp).background(blockColor, RoundedCornerShape(8.dp)))
                Box(Modifier.width(160.dp).height(50.dp).background(blockColor, RoundedCornerShape(8.dp)))
            }
        }
        // Mirrors the right column: two tab-sized blocks, then four list rows.
        Column(modifier = Modifier.weight(0.45f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.width(100.dp).height(24.dp).background(blockColor, RoundedCornerShape(4.dp)))
                Box(Modifier.width(100.dp).height(24.dp).background(blockColor, RoundedCornerShape(4.dp)))
            }
            Spacer(Modifier.height(24.dp))
            // Padding comes before background in the chain, so each 80 dp block paints only its
            // top 68 dp and the other 12 dp acts as the gap to the next block.
            repeat(4) { Box(Modifier.fillMaxWidth().height(80.dp).padding(bottom = 12.dp).background(blockColor, RoundedCornerShape(12.dp))) }
        }
    }
}

// --- CUSTOM IMMERSIVE BUTTON (TV Optimized) ---
@Composable
fun ImmersiveButton(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    isPrimary: Boolean = false,
    onFocusChanged: (Boolean) -> Unit = {},
    startToFocus: FocusRequester? = null,
    onClick: () -> Unit
) {
    // Focus is tracked locally from onFocusChanged, not from the Surface interaction source. The
    // transition below animates between the unfocused and focused styles whenever it flips.
    var isFocused by remember { mutableStateOf(false) }
    val transition = updateTransition(isFocused, label = "btn")
    // The button grows 5 percent while focused; for example, the 54 dp row draws at about 56.7 dp.
    val scale by transition.animateFloat(label = "scl") { if (it) 1.05f else 1f }
    // Focus always wins here: a focused button is solid white whatever isPrimary says. Unfocused,
    // isPrimary picks a 0.2 white fill over the 0.05 fill.
    val bg by transition.animateColor(label = "bg") { if (it) Color.White else if (isPrimary) Color.White.copy(alpha=0.2f) else Color.White.copy(alpha=0.05f) }
    // Text and icon turn black on the white focused fill and white otherwise, so the label stays
    // readable in both states.
    val txt by transition.animateColor(label = "txt") { if (it) Color.Black else Color.White }
    // The 1 dp outline shrinks to 0 while focused, since the solid fill already marks the button.
    val bdr by transition.animateDp(label = "bdr") { if (it) 0.dp else 1.dp }

    // Corners grow slightly while focused
    val shp = if (isFocused) RoundedCornerShape(16.dp) else RoundedCornerShape(12.dp)

    // onFocusChanged sits before focusable() so it observes that node's focus, updates isFocused
    // and forwards each change to the caller. When startToFocus is given, moving focus in the
    // start direction from this button goes to that requester.
    val focusModifier = Modifier.onFocusChanged { isFocused = it.isFocused; onFocusChanged(it.isFocused) }.focusable().then(if (startToFocus != null) Modifier.focusProperties { this.start = startToFocus } else Modifier)

    // The shape swaps at once between 12 dp and 16 dp corners, while scale, colors and border
    // width animate through the transition.
    Surface(
        onClick = onClick,
        modifier = modifier.scale(scale).then(focusModifier),
        colors = ClickableSurfaceDefaults.colors(containerColor = bg),
        border = ClickableSurfaceDefaults.border(border = Border(border = androidx.compose.foundation.BorderStroke(bdr, Color.White.copy(alpha=0.2f)))),
        shape = ClickableSurfaceDefaults.shape(shape = shp),
        glow = ClickableSurfaceDefaults.glow(glow = Glow(elevationColor = Color.White, elevation = 20.dp)),
        interactionSource = remember { MutableInteractionSource() }
    ) {
        // A fixed 54 dp height with no vertical padding keeps every button the same height
        // whatever the title, and maxLines 1 keeps a long title on one line.
        Row(Modifier.padding(horizontal = 24.dp, vertical = 0.dp).height(54.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The icon carries no content description; the title text beside it names the action.
            Icon(icon, null, tint = txt, modifier = Modifier.size(24.dp))
            Text(title, color = txt, fontWeight = FontWeight.Bold, maxLines = 1, style = MaterialTheme.typography.titleMedium)
        }
    }
}

// Strips season markers (S1, S1-S3, Season 2, (2), ": S1" ...) and trailing separators;
// falls back to the trimmed original if nothing would remain.
internal fun cleanTitle(title: String): String {
    // Blank input is returned as is, untrimmed, so an all-space title stays all spaces.
    if (title.isBlank()) return title
    var cleaned = title.trim()
    // Each pattern ends with a lookahead for whitespace, "[" or the end of text, so a marker is
    // removed only when it stands alone. For example, " S1E5" keeps its text, and a trailing
    // "[Dub]" survives for TitleWithLabels. The first three patterns need leading whitespace; the
    // last two also accept ":", the fullwidth colon U+FF1A or "-" before the marker. "Season" is
    // case sensitive, while "S" also matches a lowercase "s".
    val seasonPatterns = listOf(
        Regex("\\s+[Ss]\\d+(?:\\s*-\\s*[Ss]?\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s+Season\\s+\\d+(?:\\s*-\\s*\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s+\\(\\d+\\)(?=\\s+|\\[|$)"),
        Regex("\\s*[:\uff1a\\-]\\s*[Ss]\\d+(?:\\s*-\\s*[Ss]?\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s*[:\uff1a\\-]\\s*Season\\s+\\d+(?:\\s*-\\s*\\d+)?(?=\\s+|\\[|$)")
    )
    // The patterns run in list order over the already shortened text. For example, "Show: S1"
    // loses " S1" to the first pattern, which leaves "Show:" for the trailing cleanup.
    for (pattern in seasonPatterns) {
        cleaned = pattern.replace(cleaned, "")
    }
    // Removes any trailing run of whitespace, "-", ".", ":" or U+FF1A left behind. For example,
    // "Show: Season 2" becomes "Show:" after the second pattern and "Show" here.
    val stripped = Regex("[\\s\\-\\.:\uff1a]+$").replace(cleaned, "")
    // If cleaning leaves nothing, the trimmed original comes back. For example, "- S2" is erased
    // whole by the fourth pattern, so the result is "- S2".
    return if (stripped.isNotBlank()) stripped.trim() else title.trim()
}

/**
 * Lays the title out as one row in which each "[...]" segment becomes a bordered uppercase badge
 * between the plain text pieces. split and findAll use the same lazy pattern, so parts has one
 * more entry than matches, and part i is the text just before match i. For example, "Show [HD]
 * [Dub]" gives the parts "Show ", " " and "" and the matches HD and Dub, drawn as Show, an HD
 * badge and a DUB badge.
 */
@Composable
fun TitleWithLabels(title: String) {
    // The Regex object is kept across recompositions; the matching itself still runs on every
    // recomposition of this function.
    val regex = remember { Regex("\\[(.*?)\\]") }
    val matches = regex.findAll(title).toList()
    val parts = title.split(regex)

    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Blank pieces, such as the " " between two labels, are skipped, so adjacent badges sit
        // side by side with only their spacers between them.
        parts.forEachIndexed { index, part ->
            if (part.trim().isNotEmpty()) {
                // Each piece is trimmed before display, so the gaps around badges come only from
                // the 12 dp spacers.
                Text(
                    text = part.trim(),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.displayMedium
                )
            }

            // The last part has no match after it, so it never gets a badge; a title without
            // brackets gives one part and no badges.
            if (index < matches.size) {
                // groupValues[1] is the text inside the brackets, so "[]" yields an empty badge.
                val labelContent = matches[index].groupValues[1]
                // The spacers on both sides give 12 dp around a badge, and two badges in a row end
                // up 24 dp apart because each adds its own.
                Spacer(Modifier.width(12.dp))

                // This is a case-insensitive substring check. A match gets the accent fill at 0.4
                // alpha and a solid accent border; any other label gets a translucent white fill
                // and border.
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
                    // Shown uppercased, so "[Dub]" reads "DUB", with extra letter spacing at label
                    // size.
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

// Detail screen for a movie or series: backdrop, title and metadata, action buttons, cast,
// episodes or recommendations, and an overlay for saving the title to a playlist.
@Composable
fun TvMovieDetailScreen(
    subjectId: String,
    title: String? = null,
    coverUrl: String? = null,
    detailPath: String? = null,
    onBack: () -> Unit = {},
    onPlay: (String, String, String, Int?, Int?, Boolean) -> Unit = { _, _, _, _, _, _ -> },
    onMovieClick: (String, String?, String?, String?) -> Unit = { _, _, _, _ -> }
) {
    // Starts as true, so the very first frame already shows the skeleton before the fetch effect
    // has run.
    var isLoading by remember { mutableStateOf(true) }
    // Replaced only by a detail response with code 0. It stays null until then, and every field
    // read from it falls back.
    var fullData by remember { mutableStateOf<MovieDetailData?>(null) }
    var recommendations by remember { mutableStateOf<List<Subject>>(emptyList()) }
    // Holds either "EPISODES" or "MORE_LIKE_THIS". Each fetch sets it from the subject type, and
    // the episode list is shown only when the title is also a series.
    var activeTab by remember { mutableStateOf("EPISODES") }
    // Index into the current season list; every fetch resets it to 0.
    var activeSeasonIndex by remember { mutableStateOf(0) }
    // A non-null value switches the screen to TvErrorScreen once loading ends; only the retry
    // handler clears it.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Bumped by retry: a key of the fetch effect, so the same title is fetched again.
    var retryCount by remember { mutableStateOf(0) }
    // Controls the playlist overlay; it gates both back handlers and the overlay's focus effect.
    var isPlaylistModalVisible by remember { mutableStateOf(false) }

    // Disabled while the overlay is open, so back presses reach the overlay's own handler, which
    // closes it. onBack fires only when no overlay is showing.
    BackHandler(enabled = !isPlaylistModalVisible) {
        onBack()
    }

    // Attached to exactly one overlay node: the first list button when any list exists, otherwise
    // the name field. A row at index 0 exists only when favorites is non-empty.
    val requester = remember { FocusRequester() }
    val playButtonRequester = remember { FocusRequester() }


    // Keyed on visibility, so each opening moves focus into the overlay; closing relaunches the
    // effect but requests nothing.
    LaunchedEffect(isPlaylistModalVisible) {
        if (isPlaylistModalVisible) {
            requester.requestFocus()
        }
    }

    // Runs once loading ends. playButtonRequester sits on Watch Now for movies and on My List for
    // series, so the leftmost action button takes first focus either way. The error screen has
    // neither button, and focusing an unattached requester throws.
    LaunchedEffect(isLoading) {
        // On retry, onRetry sets isLoading back to true, so this effect relaunches when the new
        // fetch flips it to false. errorMessage was cleared first, so focus returns to the action
        // button.
        if (!isLoading && errorMessage == null) {
            playButtonRequester.requestFocus()
        }
    }

    // Viewmodels
    val favoritesViewModel: FavoritesViewModel = viewModel()
    // A map from list name to the subjects in it. Each new map recomposes the screen, which
    // updates the Saved state and the overlay rows.
    val favorites by favoritesViewModel.lists.collectAsState()
    // Text typed in the overlay's name field; it is cleared after a list is created.
    var newListName by remember { mutableStateOf("") }

    // Fetch Data
    LaunchedEffect(subjectId, detailPath, retryCount) {
        // Any change of subjectId, detailPath or retryCount cancels a running fetch and starts
        // this block over.
        isLoading = true
        // The season index is reset so a new title always opens on its first season.
        activeSeasonIndex = 0
        // The two requests run one after the other. An exception from the first skips the
        // recommendations and goes to the catch.
        try {
            // Movie details
            val detailRes = ApiClient.service.getMovieDetails(detailPath ?: subjectId)
            // Code 0 means success. Any other code stores "Detail Error: <code>" but still goes on
            // to fetch recommendations.
            if (detailRes.code == 0) {
                fullData = detailRes.data
            } else {
                errorMessage = "Detail Error: ${detailRes.code}"
            }
 
            // Recommendations
            val recRes = ApiClient.service.getMovieRecommendations(subjectId)
            // A non-zero code here keeps the previous list and sets no error.
            if (recRes.code == 0) {
                // A success with null data or null items gives an empty grid.
                recommendations = recRes.data?.items ?: emptyList()
            }

            // Defaults - active tab defaults to EPISODES for TV series (type 2), else MORE_LIKE_THIS
            val isSeries = fullData?.subject?.subjectType == 2
            // Uses the fetched subject type, so a series lands on its episodes and a movie on
            // recommendations.
            activeTab = if (isSeries) "EPISODES" else "MORE_LIKE_THIS"
        } catch (e: Exception) {
            // An exception without a message shows "Unknown Error".
            errorMessage = e.message ?: "Unknown Error"
            e.printStackTrace()
        }
        // Reached after a success or a caught exception, so the skeleton gives way to either the
        // content or the error screen.
        isLoading = false
    }

    // subject is null until details have loaded, so each value derived from it below has a
    // fallback.
    val subject = fullData?.subject
    // Falls back from the fetched title to the title the caller passed, then to "Loading...", and
    // cleans whichever one is used.
    val displayTitle = cleanTitle(subject?.title ?: title ?: "Loading...")
    // The caller's cover shows in the hero while details load, because the hero sits outside the
    // loading branch.
    val imageUrl = subject?.imageUrl ?: coverUrl
    // A series has subjectType 2. With no subject yet this is false, so the movie layout applies.
    val isSeries = subject?.subjectType == 2
    
    // True when any saved list holds an entry with the same subjectId. It drives the My List
    // button's icon, label and colors.
    val isSavedInAnyList = subject != null && favorites.values.any { list ->
        list.any { it.subjectId == subject.subjectId }
    }

    // Children stack in order: the hero, the back button, then the skeleton, error or content, and
    // finally the overlay, which covers everything.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1C012C))
    ) {
        // 1. Hero Background Section
        Box(modifier = Modifier.fillMaxWidth().height(500.dp)) {
            // Poster Image
            AsyncImage(
                model = imageUrl,
                contentDescription = displayTitle,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            
            // Horizontal Fade
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                Color(0xFF1C012C),
                                Color(0x991C012C),
                                Color.Transparent
                            )
                        )
                    )
            )

            // Vertical Fade
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color(0xCC1C012C),
                                Color(0xFF1C012C)
                            )
                        )
                    )
            )
        }


        // 2. Back Button
        val backButtonSource = remember { MutableInteractionSource() }
        // The focus state drives the border width and fill below.
        val isBackFocused by backButtonSource.collectIsFocusedAsState()

        // zIndex 10 keeps the back button drawn above the full-size skeleton, error screen and
        // content Row, which are composed after it in this Box.
        Surface(
            onClick = onBack,
            modifier = Modifier
                .padding(start = 48.dp, top = 48.dp)
                .size(52.dp)
                .zIndex(10f)
                .border(
                    width = if (isBackFocused) 3.dp else 1.dp,
                    color = if (isBackFocused) Color.White else Color.White.copy(alpha = 0.2f),
                    shape = CircleShape
                ),
            shape = ClickableSurfaceDefaults.shape(CircleShape),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isBackFocused) Color.White.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.1f),
                contentColor = Color.White
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.15f),
            interactionSource = backButtonSource
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }

        if (isLoading) {
            // Skeleton Loading State for hero
            DetailSkeleton()
        } else if (errorMessage != null) {
            // Retry clears the error, raises isLoading and bumps retryCount. That last change
            // relaunches the fetch effect keyed on it.
            TvErrorScreen(
                message = errorMessage!!,
                onRetry = { errorMessage = null; isLoading = true; retryCount++ }
            )
        } else {
            // Main Content Row - Fixed top arrangement
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 100.dp, start = 48.dp, end = 48.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // LEFT COLUMN - Info & Stars
                Column(
                    modifier = Modifier
                        .weight(0.55f)
                        .padding(end = 64.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title
                    TitleWithLabels(displayTitle)



                    // Badges Row (Rating, Year, Seasons)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // IMDb Rating, with a fallback value when missing
                        Row(
                            modifier = Modifier
                                .background(Color(0xFFFFD700).copy(alpha = 0.1f), RoundedCornerShape(6.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.Default.Star,
                                contentDescription = "Rating",
                                modifier = Modifier.size(14.dp),
                                tint = Color(0xFFFFD700)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // Shows the subject's rating text, or "8.0" when the subject or its
                            // rating is null.
                            Text(
                                text = subject?.imdbRatingValue ?: "8.0",
                                color = Color(0xFFFFD700),
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        Spacer(modifier = Modifier.width(16.dp))

                        // Shows the first four characters of the release date text, or "2024" when
                        // it is missing; a shorter string is shown whole.
                        Text(
                            text = subject?.releaseDate?.take(4) ?: "2024",
                            style = MaterialTheme.typography.bodyLarge,
                            color = Color.White.copy(alpha = 0.6f),
                            fontWeight = FontWeight.SemiBold
                        )

                        Spacer(modifier = Modifier.width(16.dp))

                        if (isSeries) {
                            // Counts the fetched seasons. A null resource or season list counts as
                            // 1, while an empty list shows 0; for example, three seasons read "3
                            // Seasons".
                            val seasonCount = fullData?.resource?.seasons?.size ?: 1
                            Box(
                                modifier = Modifier
                                    .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 8.dp, vertical = 2.dp)
                            ) {
                                Text(
                                    text = "$seasonCount Seasons",
                                    color = Color.White,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }
                        } else {
                            // The duration is formatted as minutes: 135 becomes "2h 15m", and the
                            // fallback 120 becomes "2h 0m".
                            val duration = subject?.duration ?: 120
                            Text(
                                text = "${duration / 60}h ${duration % 60}m",
                                style = MaterialTheme.typography.bodyLarge,
                                color = Color.White.copy(alpha = 0.6f),
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        Spacer(modifier = Modifier.width(16.dp))

                        Box(
                            modifier = Modifier
                                .border(1.dp, Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            // This text is fixed and shown for every title.
                            Text(
                                text = "4K ULTRA HD",
                                color = Color.White.copy(alpha = 0.4f),
                                style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }


                    // Genre tags
                    Spacer(modifier = Modifier.height(16.dp))
                    // The genre string is shown as delivered, or a fixed default when it is
                    // missing.
                    Text(
                        text = subject?.genre ?: "Action, Adventure",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.4f),
                        fontWeight = FontWeight.Medium
                    )

                    // Description (4-line limit)
                    Spacer(modifier = Modifier.height(16.dp))
                    // Cut to four lines with an ellipsis, so a long description never pushes the
                    // action buttons down further.
                    Text(
                        text = subject?.description ?: "No description available.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color.White.copy(alpha = 0.7f),
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 24.sp
                    )

                    // Actions
                    Spacer(modifier = Modifier.height(32.dp))
                    // The action row holds Watch Now for movies only, then My List, then Trailer,
                    // so the leftmost button is always the one holding playButtonRequester.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        if (!isSeries) {
                            val buttonSource = remember { MutableInteractionSource() }
                            val isFocused by buttonSource.collectIsFocusedAsState()

                            // Plays the whole title with both Int? slots null and the Boolean
                            // false. detailPath is passed when present, otherwise subjectId, as in
                            // the fetch.
                            Button(
                                onClick = { onPlay(subjectId, detailPath ?: subjectId, displayTitle, null, null, false) },
                                modifier = Modifier
                                    .width(200.dp)
                                    .height(52.dp)
                                    .focusRequester(playButtonRequester)
                                    .border(
                                        width = if (isFocused) 4.dp else 0.dp,
                                        color = Color.White,
                                        shape = RoundedCornerShape(10.dp)
                                    ),
                                shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                                colors = ButtonDefaults.colors(
                                    containerColor = if (isFocused) Color.White else Color.White.copy(alpha = 0.9f),
                                    contentColor = Color.Black,
                                    focusedContainerColor = Color.White,
                                    focusedContentColor = Color.Black
                                ),
                        interactionSource = buttonSource,
                        scale = ButtonDefaults.scale(focusedScale = 1.1f),
                        content = {
                            Icon(Icons.Default.PlayArrow, contentDescription = "Play", modifier = Modifier.size(20.dp))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "Watch Now",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                            )
                        }
                            val listButtonSource = remember { MutableInteractionSource() }
                            val isListFocused by listButtonSource.collectIsFocusedAsState()
                            // Opens the overlay, whose LaunchedEffect then moves focus inside. The
                            // width is 180 dp for a series and 160 dp for a movie, and the button
                            // carries playButtonRequester only for a series.
                            Button(
                                onClick = { isPlaylistModalVisible = true },
                                modifier = Modifier
                                    .width(if (isSeries) 180.dp else 160.dp)
                                    .height(52.dp)
                                    .then(if (isSeries) Modifier.focusRequester(playButtonRequester) else Modifier)
                                    .border(
                                        width = if (isListFocused) 4.dp else 0.dp,
                                        color = Color.White,
                                        shape = RoundedCornerShape(10.dp)
                                    ),
                                shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                                colors = ButtonDefaults.colors(
                                    containerColor = if (isSavedInAnyList) Color(0x33E50914) else Color(0x1AFFFFFF),
                                    contentColor = if (isSavedInAnyList) Color(0xFFE50914) else Color.White,
                                    focusedContainerColor = if (isSavedInAnyList) Color(0x66E50914) else Color(0x33FFFFFF),
                                    focusedContentColor = if (isSavedInAnyList) Color(0xFFE50914) else Color.White
                                ),
                        interactionSource = listButtonSource,
                        scale = ButtonDefaults.scale(focusedScale = 1.1f),
                        content = {
                            Icon(if (isSavedInAnyList) Icons.Default.Check else Icons.Default.Add, contentDescription = "My List")
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = if (isSavedInAnyList) "Saved" else "My List",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                            )
                        
                        val trailerButtonSource = remember { MutableInteractionSource() }
                        val isTrailerFocused by trailerButtonSource.collectIsFocusedAsState()
                        // Makes the same call as Watch Now, except that " - Trailer" is appended
                        // to the title, as in "Show - Trailer". It is shown for both movies and
                        // series.
                        Button(
                            onClick = { 
                                onPlay(subjectId, detailPath ?: subjectId, "${displayTitle} - Trailer", null, null, false)
                            },
                            modifier = Modifier
                                .width(160.dp)
                                .height(52.dp)
                                .border(
                                    width = if (isTrailerFocused) 4.dp else 0.dp,
                                    color = Color.White,
                                    shape = RoundedCornerShape(10.dp)
                                ),
                            shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                            colors = ButtonDefaults.colors(
                                containerColor = Color.White.copy(alpha = 0.1f),
                                contentColor = Color.White,
                                focusedContainerColor = Color.White.copy(alpha = 0.25f),
                                focusedContentColor = Color.White
                            ),
                            interactionSource = trailerButtonSource,
                            scale = ButtonDefaults.scale(focusedScale = 1.1f),
                            content = {
                                Icon(Icons.Default.PlayCircle, contentDescription = "Trailer")
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "Trailer",
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        )
                    }

                    // Cast Section
                    Spacer(modifier = Modifier.height(48.dp))
                    val stars = fullData?.stars
                    // The whole Cast block, heading included, is left out when stars is null or
                    // empty.
                    if (!stars.isNullOrEmpty()) {
                        Text(
                            text = "Cast",
                            style = MaterialTheme.typography.titleMedium,
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // The end padding lets the last card scroll clear of the column's right
                        // edge.
                        LazyRow(
                            contentPadding = PaddingValues(end = 48.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // Only the first five cast entries are shown; a shorter list is shown
                            // whole.
                            items(stars.take(5)) { cast ->
                                com.bradavel.app.ui.screens.details.components.CastItem(cast)
                            }
                        }
                    }

                }

                // RIGHT COLUMN - Tabs (Episodes / Recommendations)
                Column(
                    modifier = Modifier
                        .weight(0.45f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The EPISODES tab appears only for a series; MORE LIKE THIS is always there.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        if (isSeries) {
                            val epSource = remember { MutableInteractionSource() }
                            val isEpFocused by epSource.collectIsFocusedAsState()
                            val isEpActive = activeTab == "EPISODES"
                            // Pressing left from a tab jumps to the leftmost action button through
                            // playButtonRequester. The active tab keeps the accent fill while
                            // unfocused.
                            Surface(
                                onClick = { activeTab = "EPISODES" },
                                modifier = Modifier
                                    .height(48.dp)
                                    .focusProperties { left = playButtonRequester }
                                    .border(
                                        width = if (isEpFocused) 2.dp else 0.dp,
                                        color = Color.White,
                                        shape = RoundedCornerShape(8.dp)
                                    ),
                                shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
                                colors = ClickableSurfaceDefaults.colors(
                                    containerColor = if (isEpActive) Color(0x33E50914) else Color.Transparent,
                                    contentColor = if (isEpActive) Color.White else Color.White.copy(alpha = 0.4f),
                                    focusedContainerColor = Color.White.copy(alpha = 0.2f),
                                    focusedContentColor = Color.White
                                ),
                                interactionSource = epSource,
                                scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
                            ) {
                                Text(
                                    text = "EPISODES",
                                    style = MaterialTheme.typography.labelLarge,
                                    fontWeight = FontWeight.Black,
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                                )
                            }
                        }

                        val moreSource = remember { MutableInteractionSource() }
                        val isMoreFocused by moreSource.collectIsFocusedAsState()
                        val isMoreActive = activeTab == "MORE_LIKE_THIS"
                                // Like the episodes tab, a left press goes to the action button. A
                                // focused tab shows a white fill whether or not it is active.
                                Surface(
                                    onClick = { activeTab = "MORE_LIKE_THIS" },
                                    modifier = Modifier
                                        .height(48.dp)
                                        .focusProperties { left = playButtonRequester }
                                        .border(
                                            width = if (isMoreFocused) 2.dp else 0.dp,
                                            color = Color.White,
                                            shape = RoundedCornerShape(8.dp)
                                        ),
                            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = if (isMoreActive) Color(0x33E50914) else Color.Transparent,
                                contentColor = if (isMoreActive) Color.White else Color.White.copy(alpha = 0.4f),
                                focusedContainerColor = Color.White.copy(alpha = 0.2f),
                                focusedContentColor = Color.White
                            ),
                            interactionSource = moreSource,
                            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f)
                        ) {
                            Text(
                                text = "MORE LIKE THIS",
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Black,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                            )
                        }
                    }

                    // Both the tab and isSeries must hold, so a movie always reaches the
                    // recommendations grid even if activeTab still reads "EPISODES".
                    if (activeTab == "EPISODES" && isSeries) {
                        // A null resource or season list gives an empty list, which leaves the
                        // area under the tabs blank.
                        val seasons = fullData?.resource?.seasons ?: emptyList()
                        if (seasons.isNotEmpty()) {
                            // getOrNull guards against an index past the end by falling back to
                            // the first season.
                            val currentSeason = seasons.getOrNull(activeSeasonIndex) ?: seasons.first()
                            
                            // Season Tabs
                            if (seasons.size > 1) {
                                // Season tabs appear only for two or more seasons; a single season
                                // goes straight to its episodes.
                                LazyRow(
                                    modifier = Modifier.padding(bottom = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Each SeasonTab gets its own index and the selected one, and
                                    // onSelect updates activeSeasonIndex, which picks
                                    // currentSeason on the next recomposition.
                                    itemsIndexed(seasons) { index, season ->
                                        com.bradavel.app.ui.screens.details.components.SeasonTab(
                                            season = season,
                                            index = index,
                                            selectedIndex = activeSeasonIndex,
                                            onSelect = { activeSeasonIndex = it }
                                        )
                                    }
                                }
                            }

                            // Episode List (Vertical)
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // One row is built for each index from 0 up to maxEp - 1.
                                // EpisodeItem gets the index and the season and forwards onPlay;
                                // with maxEp 0 only the spacer remains.
                                items(currentSeason.maxEp) { index ->
                                    EpisodeItem(
                                        index = index,
                                        season = currentSeason,
                                        subjectId = subjectId,
                                        detailPath = detailPath,
                                        title = displayTitle,
                                        onPlay = onPlay
                                    )
                                }
                                // The trailing 48 dp spacer lets the last row scroll clear of the
                                // screen edge.
                                item { Spacer(modifier = Modifier.height(48.dp)) }
                            }
                        }
                    } else {
                        // Recommendations Grid (always shown for Movies, shown in Tab for Series)
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            // The grid has three fixed columns. Each tile gets the whole list plus
                            // its index and looks its subject up itself.
                            itemsIndexed(recommendations) { index, _ ->
                                RecommendationItem(recommendations, index, onMovieClick)
                            }
                            // The trailing spacer spans one cell, giving the last grid row some
                            // room below it when scrolled.
                            item { Spacer(modifier = Modifier.height(48.dp)) }
                        }
                    }
                }
            }
        }

        // Custom Playlist Modal Overlay
        val safeSubject = subject
        // The overlay shows only when its flag is set and details have loaded. safeSubject is a
        // local val, so the lambdas below hold a non-null subject.
        if (isPlaylistModalVisible && safeSubject != null) {
            // The scrim is not focusable, and a click on it closes the overlay without a ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.8f))
                    .focusable(false)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { isPlaylistModalVisible = false },
                contentAlignment = Alignment.CenterEnd
            ) {
                // Side panel for the list (Right Side)
                Column(
                    modifier = Modifier
                        .width(440.dp)
                        .fillMaxHeight()
                        .background(Color(0xFF1C012C).copy(alpha = 0.98f))
                        .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 32.dp, vertical = 48.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Back closes the overlay. This handler is composed only with the overlay, so
                    // it stops intercepting once the overlay closes.
                    BackHandler(enabled = isPlaylistModalVisible) {
                        isPlaylistModalVisible = false
                    }

                    Text(
                        text = "Save to Playlist",
                        style = MaterialTheme.typography.headlineMedium,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Organize your favorite content",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.4f)
                    )

                    Spacer(modifier = Modifier.height(32.dp))
                    
                    Text(
                        text = "MY LISTS",
                        style = MaterialTheme.typography.labelLarge,
                        color = Color(0xFFE50914),
                        fontWeight = FontWeight.Black
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // Takes a snapshot of list names in map order; the row at index 0 carries
                    // requester.
                    val keys = favorites.keys.toList()
                    // weight(1f) gives the list whatever height remains after the headings and the
                    // create row, so the create section stays on screen with many lists.
                    LazyColumn(
                        modifier = Modifier.weight(1f)
                    ) {
                        itemsIndexed(keys) { index, name ->
                             val isInList = favorites[name]?.any { it.subjectId == safeSubject.subjectId } == true
                             val interactionSource = remember { MutableInteractionSource() }
                             val isFocused by interactionSource.collectIsFocusedAsState()
                             
                             // Toggles this title in the named list. The row's check mark and
                             // green colors follow once favorites emits the new map.
                             Button(
                                onClick = { 
                                    favoritesViewModel.toggleMovieInList(name, safeSubject)
                                },
                                interactionSource = interactionSource,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp)
                                    .then(if (index == 0) Modifier.focusRequester(requester) else Modifier)
                                    .border(
                                        width = if (isFocused) 2.dp else 0.dp,
                                        color = Color.White,
                                        shape = RoundedCornerShape(10.dp)
                                    ),
                                shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                                colors = ButtonDefaults.colors(
                                    containerColor = if (isInList) Color(0xFF33D17C).copy(alpha = 0.15f) else Color.White.copy(alpha = 0.03f),
                                    contentColor = if (isInList) Color(0xFF1ED760) else Color.White,
                                    focusedContainerColor = if (isInList) Color(0xFF33D17C).copy(alpha = 0.3f) else Color.White.copy(alpha = 0.1f),
                                    focusedContentColor = if (isInList) Color(0xFF1ED760) else Color.White
                                ),
                                scale = ButtonDefaults.scale(focusedScale = 1.02f)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Item Icon
                                    Box(
                                        modifier = Modifier.size(32.dp).background(
                                            if (isInList) Color(0xFF33D17C) else Color.White.copy(alpha = 0.1f), 
                                            CircleShape
                                        ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // A check on a filled green circle marks lists that
                                        // already hold the title; other rows show a list icon.
                                        if (isInList) {
                                            Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Black)
                                        } else {
                                            Icon(Icons.AutoMirrored.Filled.List, contentDescription = null, modifier = Modifier.size(16.dp))
                                        }
                                    }
                                    Spacer(modifier = Modifier.width(16.dp))
                                    // weight(1f) gives the list name the rest of the row's width.
                                    Text(
                                        name,
                                        style = MaterialTheme.typography.bodyLarge,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.weight(1f),
                                        textAlign = TextAlign.Start
                                    )
                                }
                            }
                        }
                        
                    }

                    Spacer(modifier = Modifier.height(32.dp))
                    
                    // Divider before the list creation section
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.1f)))
                    Spacer(modifier = Modifier.height(24.dp))
                    Text(
                        text = "CREATE NEW LIST",
                        style = MaterialTheme.typography.labelLarge,
                        color = Color.White.copy(alpha = 0.4f),
                        fontWeight = FontWeight.Black
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(), 
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // Takes requester only when no lists exist, so in that case the overlay
                        // opens on the name field.
                        OutlinedTextField(
                            value = newListName,
                            onValueChange = { newListName = it },
                            modifier = Modifier
                                .weight(1f)
                                .then(if (favorites.isEmpty()) Modifier.focusRequester(requester) else Modifier),
                            shape = RoundedCornerShape(12.dp),
                            singleLine = true,
                            placeholder = { Text("Enter new list name...", color = Color.White.copy(alpha = 0.3f)) },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedContainerColor = Color.White.copy(alpha = 0.05f),
                                cursorColor = Color(0xFFE50914),
                                focusedBorderColor = Color(0xFFE50914),
                                unfocusedBorderColor = Color.White.copy(alpha = 0.2f)
                            )
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        val addInteractionSource = remember { MutableInteractionSource() }
                        val isAddFocused by addInteractionSource.collectIsFocusedAsState()
                        // Blank or all-space names are ignored. The list is created and the title
                        // is then toggled into it under the same trimmed name, so "  Weekend "
                        // becomes "Weekend".
                        Surface(
                            onClick = {
                                if (newListName.isNotBlank()) {
                                    favoritesViewModel.createList(newListName.trim())
                                    favoritesViewModel.toggleMovieInList(newListName.trim(), safeSubject)
                                    // Clears the field so the next name starts empty.
                                    newListName = ""
                                }
                            },
                            modifier = Modifier.size(56.dp),
                            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = if (isAddFocused) Color.White else Color(0xFFE50914),
                                contentColor = if (isAddFocused) Color.Black else Color.White
                            ),
                            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f),
                            interactionSource = addInteractionSource
                        ) {
                            Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.fillMaxSize(0.6f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one recommendation as a 16:9 image tile; a click passes the subject's id, or "" when it is
 * null, with its title, image and detail path to onMovieClick. Pressing left on any tile cancels
 * the move, so focus stays on that tile.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun RecommendationItem(
    recommendations: List<Subject>,
    index: Int,
    onMovieClick: (String, String?, String?, String?) -> Unit
) {
    // Looked up by index, so index must lie within recommendations.
    val item = recommendations[index]
    // Each tile has its own interaction source, so the border and dimming follow that tile's focus
    // only.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // Same order as the caller's handler: subjectId, title, image, then the detail path.
    Surface(
        onClick = {
            onMovieClick(
                item.subjectId ?: "",
                item.title,
                item.imageUrl,
                item.detailed_path
            )
        },
        interactionSource = interactionSource,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .focusProperties { left = FocusRequester.Cancel }
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(10.dp)
            ),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.05f),
            focusedContainerColor = Color.White.copy(alpha = 0.1f)
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f)
    ) {
        // The image fills the tile, cropped to 16:9, and the dimming box is drawn on top of it.
        Box(modifier = Modifier.fillMaxSize()) {
            AsyncImage(
                model = item.imageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Unfocused tiles are dimmed with 0.6 black; the focused tile shows its image
            // undimmed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        if (isFocused) Color.Transparent else Color.Black.copy(alpha = 0.6f)
                    )
            )
        }
    }
}

// Small functions that read and write Compose state values used by the movie detail screen.

private fun readFlag12(state: MutableState<Boolean>): Boolean = state.value
/**
 * Sets the value of the passed state, so composables reading it recompose.
 */
private fun writeFlag13(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Returns the current value; when read during composition, it subscribes the reading composable to
 * changes.
 */
private fun readFlag16(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag17(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Works on a MutableState whose type argument is the non-null MovieDetailData.
 */
private fun readDetail19(state: MutableState<MovieDetailData>): MovieDetailData = state.value
private fun writeDetail20(state: MutableState<MovieDetailData>, value: MovieDetailData) { state.value = value }
/**
 * Reads a list of subjects held in a MutableState, the same element type the recommendations use.
 */
private fun readSubjects22(state: MutableState<List<Subject>>): List<Subject> = state.value
private fun writeSubjects23(state: MutableState<List<Subject>>, value: List<Subject>) { state.value = value }
private fun readText25(state: MutableState<String>): String = state.value
private fun writeText26(state: MutableState<String>, value: String) { state.value = value }
/**
 * These are internal, so code anywhere in the module can call them, unlike the private helpers
 * here.
 */
internal fun readCount28(state: MutableState<Int>): Int = state.value
internal fun writeCount29(state: MutableState<Int>, value: Int) { state.value = value }
/**
 * Takes a read-only State, the type that collectAsState returns, with the same map shape as the
 * favorites lists.
 */
internal fun readSubjectMap30(state: State<Map<String, List<Subject>>>): Map<String, List<Subject>> = state.value
/**
 * Same read and write pair as readText25 and writeText26, for another MutableState<String>.
 */
private fun readText32(state: MutableState<String>): String = state.value
private fun writeText33(state: MutableState<String>, value: String) { state.value = value }
private fun readText35(state: MutableState<String>): String = state.value
private fun writeText36(state: MutableState<String>, value: String) { state.value = value }
/**
 * Reads a State<Float>, the type that animateFloat returns.
 */
private fun readSkeletonProgress(state: State<Float>): Float = state.value
/**
 * State<Boolean> is the type that collectIsFocusedAsState returns; readFlag54 through readFlag83
 * read the same type.
 */
private fun readFlag47(state: State<Boolean>): Boolean = state.value
private fun readFlag54(state: State<Boolean>): Boolean = state.value
private fun readFlag57(state: State<Boolean>): Boolean = state.value
private fun readFlag60(state: State<Boolean>): Boolean = state.value
private fun readFlag66(state: State<Boolean>): Boolean = state.value
private fun readFlag70(state: State<Boolean>): Boolean = state.value
private fun readFlag83(state: State<Boolean>): Boolean = state.value
