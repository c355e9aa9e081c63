/*
 * Renders a two-pane TV search screen: the left pane holds a query field, an optional clear button
 * and a list of either suggestions or trending searches, while the right pane shows a loading
 * skeleton, an error, a grid of result cards or an idle prompt. All data comes from
 * SearchViewModel state flows collected at the top of TvSearchScreen, and user actions go back
 * through onQueryChange, performSearch and clearSearch. D-pad movement between the panes is wired
 * by hand with FocusRequesters and focusProperties, so the left list, the field, the clear button
 * and the first result card must stay in step with what is actually composed. Submitting a search
 * raises a pending flag that a LaunchedEffect consumes once loading ends, moving focus to the
 * first result. Titles in both the list and the cards pass through cleanTitle and are split into
 * plain text and bracketed badge labels by TitleWithLabels.
 */
package com.bradavel.app.ui.screens.search

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import coil.compose.AsyncImage
import com.bradavel.app.data.models.Subject
import com.bradavel.app.ui.components.TvErrorScreen

/**
 * Hosts the whole screen; onMovieSelected is passed straight to every result card, and onGoHome is
 * only referenced by the disabled back handler.
 */
@Composable
fun TvSearchScreen(
    viewModel: SearchViewModel,
    onMovieSelected: (id: String, title: String?, imageUrl: String?, detailPath: String?) -> Unit,
    onGoHome: () -> Unit
) {
    // With enabled = false this handler never intercepts back, so onGoHome is not invoked from
    // here and the default back handling applies.
    BackHandler(enabled = false) { onGoHome() }

    // Each collected flow recomposes the screen when it emits; viewMode decides which left list is
    // shown and which right-pane branch is taken.
    val query             by viewModel.query.collectAsState()
    val popularSearches   by viewModel.popularSearches.collectAsState()
    val suggestions       by viewModel.suggestions.collectAsState()
    val results           by viewModel.results.collectAsState()
    val viewMode          by viewModel.viewMode.collectAsState()
    val isLoading         by viewModel.isLoading.collectAsState()
    val error             by viewModel.error.collectAsState()
    val focusManager = LocalFocusManager.current

    val searchFocusRequester = remember { FocusRequester() }
    // Counts the items in whichever list the left pane currently shows: suggestions in SUGGESTIONS
    // mode, otherwise popularSearches, which is also the list that RESULTS and POPULAR modes
    // render. For example, 5 suggestions give five requesters.
    val listCount = if (viewMode == SearchViewMode.SUGGESTIONS) suggestions.size else popularSearches.size
    // Keyed on the count, so a new list of a different length rebuilds the requesters while a list
    // of the same length reuses them. Callers use getOrNull and firstOrNull, so an empty list
    // yields no requesters and navigation falls back to default focus search.
    val leftListFocusRequesters = remember(listCount) { List(listCount) { FocusRequester() } }
    // Attached only to the card at index 0 of the results grid, which exists only when results are
    // shown without loading or error; hasResults guards every place that points focus at it.
    val firstResultFocusRequester = remember { FocusRequester() }
    val hasResults = viewMode == SearchViewMode.RESULTS && results.isNotEmpty()
    // Set to true when a search is submitted and cleared by the effect below once the outcome is
    // known; remembered so it survives recomposition while the search runs.
    val pendingAutofocusFirstResult = remember { mutableStateOf(false) }

    // Runs again whenever the popular list changes; on a non-empty list in POPULAR mode it focuses
    // the first trending item, so the remote starts in the list instead of the text field.
    LaunchedEffect(popularSearches) {
        if (popularSearches.isNotEmpty() && viewMode == SearchViewMode.POPULAR) {
            leftListFocusRequesters.firstOrNull()?.requestFocus()
        }
    }

    // Re-evaluated on every change of its keys, which lets it wait through the loading phase:
    // while isLoading is true the grid is replaced by the skeleton, so the first card does not
    // exist and its requester cannot take focus yet.
    LaunchedEffect(pendingAutofocusFirstResult.value, hasResults, isLoading, error) {
        if (!pendingAutofocusFirstResult.value) return@LaunchedEffect

        // Success path: loading is done, there is no error and RESULTS mode has at least one
        // result, so the first card is composed and focus moves to it; the flag is then cleared so
        // later result updates do not pull focus again.
        if (!isLoading && error == null && hasResults) {
            firstResultFocusRequester.requestFocus()
            pendingAutofocusFirstResult.value = false
        } else if (!isLoading && (error != null || (viewMode == SearchViewMode.RESULTS && results.isEmpty()))) {
            pendingAutofocusFirstResult.value = false
        }
    }

    // Attached to the clear button, which is composed only while the query is non-empty; the
    // field's right target uses the same condition, so it only points at the button while it
    // exists.
    val clearButtonFocusRequester = remember { FocusRequester() }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1C012C))
            .padding(48.dp)
    ) {
        // Left Side: Search Input & Dynamic List
        Column(
            modifier = Modifier
                .width(420.dp)
                .fillMaxHeight()
                .padding(end = 64.dp),
        ) {
            Text(
                text = "Search",
                color = Color.White,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(32.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Submitting from the keyboard raises the autofocus flag before calling
                // performSearch, so the effect above is armed before the loading state changes. It
                // then clears focus from the field, leaving focus free to move to the first
                // result.
                TextField(
                    value = query,
                    onValueChange = { viewModel.onQueryChange(it) },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .focusRequester(searchFocusRequester)
                        .focusProperties {
                            // Right from the field prefers the clear button, then the first
                            // result, then default focus search. With query "abc" and results
                            // shown, right lands on the clear button, and a second right press
                            // from there reaches the first card.
                            right = when {
                                query.isNotEmpty() -> clearButtonFocusRequester
                                hasResults -> firstResultFocusRequester
                                else -> FocusRequester.Default
                            }
                            // Down enters the left list at its first item; with an empty list it
                            // falls back to default focus search.
                            down = leftListFocusRequesters.firstOrNull() ?: FocusRequester.Default
                        },
                    textStyle = MaterialTheme.typography.bodyLarge.copy(
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold
                    ),
                    placeholder = {
                        Text("Search movies and shows", color = Color.White.copy(alpha = 0.3f))
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            tint = Color.White.copy(alpha = 0.5f)
                        )
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        pendingAutofocusFirstResult.value = true
                        viewModel.performSearch(query)
                        focusManager.clearFocus()
                    }),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor         = Color.White,
                        unfocusedTextColor       = Color.White,
                        focusedContainerColor    = Color.White.copy(alpha = 0.08f),
                        unfocusedContainerColor  = Color.White.copy(alpha = 0.08f),
                        cursorColor              = Color(0xFFE50914),
                        focusedIndicatorColor    = Color.Transparent,
                        unfocusedIndicatorColor  = Color.Transparent,
                        disabledIndicatorColor   = Color.Transparent,
                    )
                )

                // Same condition as the field's right target, so the clear button's requester is
                // attached whenever that target is chosen.
                if (query.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(12.dp))
                    Surface(
                        onClick = {
                            viewModel.clearSearch()
                            try {
                                // Focus is sent back to the field because the clear button, which
                                // holds focus when clicked, is only composed while the query is
                                // non-empty.
                                searchFocusRequester.requestFocus()
                            } catch (e: Exception) {
                                // The search field may not be attached yet
                            }
                        },

                        modifier = Modifier
                            .size(60.dp)
                            .focusRequester(clearButtonFocusRequester)
                            .focusProperties {
                                // From the clear button, left returns to the field, right goes to
                                // the first result only when results exist, and down enters the
                                // left list, mirroring the field's own targets.
                                left = searchFocusRequester
                                right = if (hasResults) firstResultFocusRequester else FocusRequester.Default
                                down = leftListFocusRequesters.firstOrNull() ?: FocusRequester.Default
                            },
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = Color.White.copy(alpha = 0.08f),
                            focusedContainerColor = Color.White,
                            focusedContentColor = Color.Black
                        )
                    ) {
                        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Clear",
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(48.dp))

            // The header follows the same mode test as the list below: only SUGGESTIONS mode is
            // labelled as suggestions, while RESULTS and POPULAR both show the trending list.
            Text(
                text = if (viewMode == SearchViewMode.SUGGESTIONS) "Suggestions" else "Trending Now",
                color = Color.White.copy(alpha = 0.4f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(16.dp))

            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // Both branches build a vertical chain in which item i moves up to item i-1 and
                // down to item i+1, and item 0 moves up to the search field. getOrNull returns
                // null past the last item, so the last item keeps default down behaviour.
                if (viewMode == SearchViewMode.SUGGESTIONS) {
                    // Selecting a suggestion searches for its word and arms the first-result
                    // autofocus, the same way submitting the field does.
                    itemsIndexed(suggestions) { idx, suggestion ->
                        SearchListItem(
                            title = suggestion.word,
                            icon = Icons.Default.Search,
                            focusRequester = leftListFocusRequesters.getOrNull(idx),
                            upFocusRequester = if (idx == 0) searchFocusRequester else leftListFocusRequesters.getOrNull(idx - 1),
                            downFocusRequester = leftListFocusRequesters.getOrNull(idx + 1),
                            rightFocusRequester = if (hasResults) firstResultFocusRequester else null,
                            onSelect = { selected ->
                                pendingAutofocusFirstResult.value = true
                                viewModel.performSearch(selected)
                            }
                        )
                    }
                } else if (viewMode == SearchViewMode.RESULTS || viewMode == SearchViewMode.POPULAR) {
                    // Trending items get a 1-based rank, so the first element shows 1. onSelect
                    // passes the raw title, not the cleaned one, to performSearch.
                    itemsIndexed(popularSearches) { i, popularSearch ->
                        SearchListItem(
                            title = popularSearch.title,
                            icon = Icons.AutoMirrored.Filled.TrendingUp,
                            index = i + 1,
                            focusRequester = leftListFocusRequesters.getOrNull(i),
                            upFocusRequester = if (i == 0) searchFocusRequester else leftListFocusRequesters.getOrNull(i - 1),
                            downFocusRequester = leftListFocusRequesters.getOrNull(i + 1),
                            rightFocusRequester = if (hasResults) firstResultFocusRequester else null,
                            onSelect = { selected ->
                                pendingAutofocusFirstResult.value = true
                                viewModel.performSearch(selected)
                            }
                        )
                    }
                }
            }
        }

        // Right Side: Results Area
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            // The branches are ordered by priority: loading hides any error or results, and an
            // error hides results. Only when neither applies does viewMode choose between the
            // results view and the idle prompt.
            if (isLoading) {
                SearchSkeleton()
            } else if (error != null) {
                // Retry repeats the search with the current query text. The non-null assertion is
                // only reached after the null check in the branch condition.
                TvErrorScreen(error!!, onRetry = { viewModel.performSearch(query) })
            } else if (viewMode == SearchViewMode.RESULTS) {
                Text(
                    text = "Results for \"$query\"",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                
                Spacer(modifier = Modifier.height(24.dp))

                // An empty list in RESULTS mode shows a message instead of the grid, so
                // firstResultFocusRequester is detached; hasResults is false here, so no focus
                // target points at it.
                if (results.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No results found. Try another keyword.", color = Color.White.copy(alpha = 0.3f))
                    }
                } else {
                    // Adaptive columns fit as many columns of at least 180dp as the width allows.
                    // The skeleton uses the same column and spacing settings, so the layout does
                    // not jump when results arrive.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(180.dp),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 64.dp),
                        verticalArrangement = Arrangement.spacedBy(32.dp),
                        horizontalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        // Keys combine subjectId with the position, so duplicate or null ids still
                        // give the unique keys that lazy grids require. For example, two results
                        // with id "42" become "42_0" and "42_3", and a null id becomes the text
                        // null followed by the index.
                        itemsIndexed(results, key = { index, subject -> "${subject.subjectId}_$index" }) { idx, subject ->
                            SearchSubjectCard(
                                subject = subject,
                                focusRequester = if (idx == 0) firstResultFocusRequester else null,
                                leftFocusRequester = leftListFocusRequesters.firstOrNull(),
                                onMovieClick = onMovieSelected
                            )
                        }
                    }
                }
            } else {
                // State: Empty/Initial
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.Search, 
                            null, 
                            modifier = Modifier.size(120.dp), 
                            tint = Color.White.copy(alpha = 0.02f)
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(
                            "Start searching for movies and shows", 
                            color = Color.White.copy(alpha = 0.2f),
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a title as plain text segments interleaved with bracketed labels drawn as badges. The
 * title is first passed through cleanTitle, and then the label regex both finds the labels and
 * splits the text around them, so the n-th text part is followed by the n-th label.
 */
@Composable
private fun TitleWithLabels(
    title: String,
    style: TextStyle,
    textColor: Color,
    isFocused: Boolean,
    modifier: Modifier = Modifier
) {
    // Non-greedy, so "[A][B]" gives two labels, A and B, rather than one spanning both; group 1 is
    // the text between the brackets.
    val labelRegex = remember { Regex("\\[(.*?)\\]") }
    val cleaned = cleanTitle(title)

    val labels = labelRegex.findAll(cleaned).toList()
    // Splitting yields one more part than there are labels. For "Show [Dub] [4K]" the labels are
    // [Dub] and [4K] and the parts are "Show ", " " and "". The loop prints Show, then the DUB
    // badge, skips the blank part, prints the 4K badge, and the final empty part adds nothing.
    val titleOnly = labelRegex.split(cleaned).toList()

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        titleOnly.forEachIndexed { index, part ->
            if (part.trim().isNotEmpty()) {
                // When badges are present, the text takes weight without filling, so a long title
                // shrinks and ellipsizes on one line rather than pushing the badges out of the
                // row.
                Text(
                    text = part.trim(),
                    modifier = if (labels.isNotEmpty()) Modifier.weight(1f, fill = false) else Modifier,
                    color = textColor,
                    fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = style
                )
            }

            if (index < labels.size) {
                val labelText = labels[index].groupValues[1]
                Spacer(modifier = Modifier.width(8.dp))

                // Labels containing the checked word, in any case, get the accent fill at 40%
                // alpha and a solid accent border. All other labels use the text color at 15% and
                // 20% alpha, so they follow the focused or unfocused text color.
                val isNetflix = labelText.lowercase().contains("netflix")
                val backgroundColor = if (isNetflix) {
                    Color(0xFFE50914).copy(alpha = 0.4f)
                } else {
                    textColor.copy(alpha = 0.15f)
                }
                val borderColor = if (isNetflix) {
                    Color(0xFFE50914)
                } else {
                    textColor.copy(alpha = 0.2f)
                }

                Box(
                    modifier = Modifier
                        .background(backgroundColor, RoundedCornerShape(4.dp))
                        .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Label text is always shown in upper case, whatever case it had in the title.
                    Text(
                        text = labelText.uppercase(),
                        color = textColor,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
            }
        }
    }
}

/**
 * Strips season and part markers from a title before labels are parsed. Each pattern needs the
 * marker to be followed by whitespace, an opening bracket or the end, so text like "Show S1[Dub]"
 * loses S1 but keeps the label. If the result would be blank, the trimmed original is returned
 * instead.
 */
private fun cleanTitle(title: String): String {
    // Blank input is returned unchanged, without trimming.
    if (title.isBlank()) return title

    var cleaned = title.trim()
    // The patterns, in order, match a spaced S-number or S-range, a spaced Season number or range,
    // a spaced number in parentheses, and the same S and Season forms after a colon, a full-width
    // colon or a hyphen. "Show Season 2" becomes "Show", and so does "Show (2)".
    val seasonPatterns = listOf(
        Regex("\\s+[Ss]\\d+(?:\\s*-\\s*[Ss]?\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s+Season\\s+\\d+(?:\\s*-\\s*\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s+\\(\\d+\\)(?=\\s+|\\[|$)"),
        Regex("\\s*[:：\\-]\\s*[Ss]\\d+(?:\\s*-\\s*[Ss]?\\d+)?(?=\\s+|\\[|$)"),
        Regex("\\s*[:：\\-]\\s*Season\\s+\\d+(?:\\s*-\\s*\\d+)?(?=\\s+|\\[|$)")
    )

    // Patterns run in sequence over the running result, so earlier ones change what later ones
    // see. For "Show: S01-S03" the first pattern already removes " S01-S03", leaving "Show:", and
    // the trailing-punctuation step then gives "Show".
    for (pattern in seasonPatterns) {
        cleaned = pattern.replace(cleaned, "")
    }

    // Removes any trailing run of whitespace, hyphens, dots and colons left behind; for example,
    // "Show -" becomes "Show".
    cleaned = cleaned.replace(Regex("[\\s\\-\\.:：]+$"), "").trim()
    // Guards against a title that was only a marker: "- S1" loses " S1" to the first pattern and
    // the hyphen to the trailing step, leaving nothing, so the trimmed original is returned. A
    // bare "S1" matches no pattern, since each needs a leading space or separator, so it is kept
    // as is.
    return if (cleaned.isNotBlank()) cleaned else title.trim()
}

/**
 * One focusable row of the left list: it shows a rank number when index is given and the icon
 * otherwise, then the labelled title, plus a trend icon for ranked rows. Clicking passes the
 * unmodified title back through onSelect.
 */
@Composable
internal fun SearchListItem(
    title: String,
    icon: ImageVector,
    index: Int? = null,
    focusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    downFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    onSelect: (String) -> Unit
) {
    // The row reads its focus state from its own interaction source, which is also handed to the
    // Surface, to switch border width and text color.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    Surface(
        onClick = { onSelect(title) },
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(vertical = 2.dp)
            .then(
                if (focusRequester != null) {
                    // Directional overrides are attached only when a requester is given. Each null
                    // neighbour is skipped, leaving default focus search for that direction.
                    Modifier
                        .focusRequester(focusRequester)
                        .focusProperties {
                            upFocusRequester?.let { up = it }
                            downFocusRequester?.let { down = it }
                            rightFocusRequester?.let { right = it }
                        }
                } else {
                    Modifier
                }
            )
            .border(
                width = if (isFocused) 3.dp else 0.dp,
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            ),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor        = Color.Transparent,
            focusedContainerColor = Color.White
        ),
        interactionSource = interactionSource
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (index != null) {
                // Ranks 1 to 3 use the accent color and later ranks are dimmed. The fixed 32dp
                // width keeps titles aligned for one- and two-digit ranks.
                Text(
                    text = index.toString(),
                    color = if (index <= 3) Color(0xFFE50914) else Color.White.copy(alpha = 0.2f),
                    fontWeight = FontWeight.Black,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.width(32.dp)
                )
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.White.copy(alpha = 0.3f)
                )
                Spacer(modifier = Modifier.width(16.dp))
            }
            
            // Text turns black when focused because the focused container turns white.
            TitleWithLabels(
                title = title,
                style = MaterialTheme.typography.bodyLarge,
                textColor = if (isFocused) Color.Black else Color.White,
                isFocused = isFocused,
                modifier = Modifier.weight(1f)
            )

            if (index != null) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.TrendingUp,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = if (isFocused) Color.Black.copy(alpha = 0.4f) else Color.White.copy(alpha = 0.1f)
                )
            }
        }
    }
}

/**
 * A result card: a 2:3 poster surface that scales to 110% when focused, followed by the cleaned,
 * labelled title and a line with year and genre. Clicking forwards the subject's id, title, image
 * URL and detail path, with a null id sent as an empty string.
 */
@Composable
internal fun SearchSubjectCard(
    subject: Subject,
    focusRequester: FocusRequester? = null,
    leftFocusRequester: FocusRequester? = null,
    onMovieClick: (id: String, title: String?, imageUrl: String?, detailPath: String?) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
        Surface(
            onClick = { onMovieClick(subject.subjectId ?: "", subject.title, subject.imageUrl, subject.detailed_path) },
            modifier = Modifier
                .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                .focusProperties {
                    // Every card, not only those in the first column, sends left focus straight to
                    // the first left-list item when one exists.
                    leftFocusRequester?.let { left = it }
                }
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .border(
                    width = if (isFocused) 3.dp else 0.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(12.dp)
                ),
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor        = Color(0xFF262626),
                focusedContainerColor = Color(0xFF262626)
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

        Spacer(modifier = Modifier.height(12.dp))

        // A null title is shown as empty text; cleanTitle returns it as is, and TitleWithLabels
        // then renders no parts.
        TitleWithLabels(
            title = subject.title ?: "",
            style = MaterialTheme.typography.titleMedium,
            textColor = if (isFocused) Color.White else Color.White.copy(alpha = 0.8f),
            isFocused = isFocused,
            modifier = Modifier.fillMaxWidth()
        )

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes the text before the first hyphen, so "2023-05-01" shows 2023. A date without
            // hyphens is shown whole, an empty date shows nothing, and only a null date uses the
            // fixed literal.
            val releaseYear = subject.releaseDate?.split("-")?.firstOrNull() ?: "2024"
            Text(
                text = releaseYear,
                color = Color.White.copy(alpha = 0.4f),
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = " • ",
                color = Color.White.copy(alpha = 0.2f),
                style = MaterialTheme.typography.labelMedium
            )
            // Shows only the first comma-separated genre, so "Action,Drama" shows Action. A null
            // genre falls back to the literal, while an empty string shows nothing.
            val genre = subject.genre?.split(",")?.firstOrNull() ?: "Movie"
            Text(
                text = genre,
                color = Color.White.copy(alpha = 0.4f),
                style = MaterialTheme.typography.labelMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Placeholder grid shown while loading: six pulsing cards shaped like result cards.
 */
@Composable
fun SearchSkeleton() {
    val infiniteTransition = rememberInfiniteTransition(label = "SearchSkeleton")
    // Alpha moves linearly from 0.3 to 0.7 over 1000 ms and back, so one full pulse takes 2
    // seconds. All placeholder boxes share this value and pulse together.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "SearchSkeletonAlpha"
    )
    // copy replaces the color's alpha with the animated value on every frame.
    val infiniteColor = Color(0xFF262626).copy(alpha = alpha)

    LazyVerticalGrid(
        columns = GridCells.Adaptive(180.dp),
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        items(6) {
            Column(modifier = Modifier.padding(4.dp)) {
                // The boxes mirror the card layout: a 2:3 poster, a title bar at 80% width and a
                // meta line at 50% width, with the same 4dp padding and 12dp gap as
                // SearchSubjectCard.
                Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f/3f).background(infiniteColor, RoundedCornerShape(12.dp)))
                Spacer(modifier = Modifier.height(12.dp))
                Box(modifier = Modifier.fillMaxWidth(0.8f).height(20.dp).background(infiniteColor, RoundedCornerShape(4.dp)))
                Spacer(modifier = Modifier.height(8.dp))
                Box(modifier = Modifier.fillMaxWidth(0.5f).height(16.dp).background(infiniteColor, RoundedCornerShape(4.dp)))
            }
        }
    }
}
