/*
 * Serves as the app's single top-level TV screen. It holds every navigation choice (route, channel
 * filter, more-movies list, open movie, running player, open ad) in remembered Compose state and
 * chooses what to draw from those values on each recomposition, without a back stack. Child
 * screens get data as parameters and report choices through lambdas that write back into that
 * state. A set player request replaces the whole browsing UI; otherwise route content, the sidebar
 * and a movie detail layer are stacked in one box, with an ad overlay above either. Three view
 * models are created here, and a coroutine refreshes home rows every 30 minutes.
 */
package com.bradavel.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bradavel.app.data.models.Ad
import com.bradavel.app.ui.components.AppBackground
import com.bradavel.app.ui.components.NavigationSidebar
import com.bradavel.app.ui.models.NavigationItem
import com.bradavel.app.ui.screens.ads.TvAdDetailScreen
import com.bradavel.app.ui.screens.continuewatching.TvContinueWatchingScreen
import com.bradavel.app.ui.screens.debug.TvDebugLogScreen
import com.bradavel.app.ui.screens.details.TvMovieDetailScreen
import com.bradavel.app.ui.screens.favorites.FavoritesViewModel
import com.bradavel.app.ui.screens.favorites.TvFavoritesScreen
import com.bradavel.app.ui.screens.home.HomeViewModel
import com.bradavel.app.ui.screens.home.TvFilterScreen
import com.bradavel.app.ui.screens.home.TvHomeScreen
import com.bradavel.app.ui.screens.home.TvMoreScreen
import com.bradavel.app.ui.screens.player.TvPlayerScreen
import com.bradavel.app.ui.screens.search.SearchViewModel
import com.bradavel.app.ui.screens.search.TvSearchScreen
import kotlinx.coroutines.delay

/**
 * Takes no parameters, so all navigation state lives in the remember calls below. That state
 * resets when MainScreen leaves composition, while the view models are kept by the surrounding
 * ViewModelStoreOwner.
 */
@Composable
fun MainScreen() {
    // The four sidebar entries. Their route strings are what selectedRoute is compared against,
    // and their titles become the page header. remember keeps the same list instance across
    // recompositions.
    val navigationItems = remember {
        listOf(
            NavigationItem("home", "Home", Icons.Default.Home, "home"),
            NavigationItem("search", "Search", Icons.Default.Search, "search"),
            NavigationItem("lists", "My Lists", Icons.AutoMirrored.Filled.PlaylistPlay, "lists"),
            NavigationItem("continue", "Continue Watching", Icons.Default.History, "continue")
        )
    }
    // Starts on "home" and holds whatever route string the sidebar reports back. Values without
    // their own branch fall through to the placeholder at the end of the when.
    var selectedRoute by remember { mutableStateOf("home") }
    // Non-null opens the movie detail layer above the route content and hides the sidebar. There
    // is only this one slot, so opening a related movie replaces the current request rather than
    // stacking on it.
    var selectedMovie by remember { mutableStateOf<MovieDetailsRequest?>(null) }
    // Written only by the home screen's filter callback and read only while the route is "home".
    // When both are set, it takes precedence over selectedMoreMovies.
    var selectedFilter by remember { mutableStateOf<FilterSelection?>(null) }
    // Holds a titled movie list passed up by TvHomeScreen. It is cleared by the list's own back
    // action, or by the sidebar when the route changes.
    var selectedMoreMovies by remember { mutableStateOf<MoreMoviesRequest?>(null) }
    // Non-null shows the ad overlay above everything, including the player, and hides the sidebar.
    // It is set either from the home screen or when the player reports a finished ad.
    var selectedAd by remember { mutableStateOf<Ad?>(null) }
    // Full-screen player — when non-null, it replaces the main UI
    var activePlayerRequest by remember { mutableStateOf<PlayerRequest?>(null) }
    // When true, sidebar stays expanded
    var isSidebarForcedExpanded by remember { mutableStateOf(false) }
    // viewModel() returns the instance held by the current ViewModelStoreOwner. These three
    // therefore survive recomposition, and whatever they hold persists while the user moves
    // between routes.
    val homeViewModel: HomeViewModel = viewModel()
    val favoritesViewModel: FavoritesViewModel = viewModel()
    val searchViewModel: SearchViewModel = viewModel()

    // Periodic refresh of personalization rows, every 30 minutes.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this loop once when MainScreen enters composition and
        // cancels it when MainScreen leaves, which is what ends the endless loop. Because the
        // delay comes first, the first refresh happens 30 minutes after start, not at launch.
        while (true) {
            // 30 * 60 * 1000L = 1,800,000 ms. The L suffix makes the arithmetic Long, the type
            // delay takes.
            delay(30 * 60 * 1000L) // 30 minutes
            homeViewModel.refreshPersonalizationRows()
        }
    }

    // Its preview key handler returns false for every event, so it consumes nothing and every key
    // reaches the focused children unchanged.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { keyEvent ->
                // Always let all keys through to children — no D-pad interception.
                false
            }
    ) {      
        // Later children draw over earlier ones: the player or the browsing UI comes first and the
        // ad overlay last, whose zIndex also keeps it on top.
        Box(modifier = Modifier.fillMaxSize()) {
                // ── Full-screen Player ────────────────────────────────────────────
                if (activePlayerRequest != null) {
                    // A delegated state property is not smart-cast by Kotlin after the null check,
                    // so !! is used. Copying it into a local lets every argument read the same
                    // request.
                    val request = activePlayerRequest!!
                    // Replaces the entire browsing UI, so the sidebar and detail layer are not
                    // composed while playing. onClose clears only activePlayerRequest;
                    // selectedMovie is untouched, so the detail that launched playback reappears.
                    // A finished ad opens the overlay above the player, and adPlaying tells the
                    // player whether that overlay is up.
                    TvPlayerScreen(
                        request.subjectId, request.detailPath, request.title, request.coverUrl,
                        request.isSeries, request.se, request.ep,
                        onClose = { activePlayerRequest = null },
                        onAdComplete = { ad -> selectedAd = ad },
                        adPlaying = selectedAd != null
                    )
                } else {
                    // Browsing UI layers, in order: the main area offset 80 dp for the compact
                    // sidebar, then the sidebar, then an optional movie detail layer, each drawn
                    // over the previous one.
                    AppBackground {
                        // Preview key handlers run from parent to child before focus handling, so
                        // this one sees a right-arrow press before any child does.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .onPreviewKeyEvent { keyEvent ->
                                    if (isSidebarForcedExpanded && keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionRight) {
                                        // Checked on key-down only. A right-arrow press while the
                                        // sidebar is forced open collapses it, for example when
                                        // focus moves from the sidebar into the content.
                                        isSidebarForcedExpanded = false
                                    }
                                    // Returning false leaves the event unconsumed, so the same
                                    // press still moves focus to the right.
                                    false
                                }
                        ) {
                            // Main Area
                            Box(modifier = Modifier.fillMaxSize().padding(start = 80.dp)) {
                                // Route content is composed only while no movie is open. While a
                                // detail shows, the route screen leaves composition and anything
                                // it kept in remember is dropped; state in the shared view models
                                // stays.
                                if (selectedMovie == null) {
                                    // Top, end and bottom padding frame the content; the left side
                                    // is already covered by the 80 dp sidebar offset.
                                    Box(modifier = Modifier
                                        .fillMaxSize()
                                        .padding(top = 32.dp, end = 48.dp, bottom = 32.dp)) {
                                        Column(
                                            modifier = Modifier.fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start
                                        ) {
                                            // Page Title & Subtitle (hidden for Search and More Movies)
                                            if (selectedRoute != "search" && selectedMoreMovies == null) {
                                                // Header row with the title block on the left;
                                                // SpaceBetween pushes the optional Home button to
                                                // the right edge.
                                                Row(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .padding(end = 48.dp),
                                                    horizontalArrangement = Arrangement.SpaceBetween,
                                                    verticalAlignment = Alignment.CenterVertically
                                                ) {
                                                    Column {
                                                        // With a channel filter open on home, the filter's
                                                        // title is shown. Otherwise the title of the sidebar
                                                        // item whose route matches is used, or "" when none
                                                        // matches, e.g. "debug" gives an empty header.
                                                        val title = if (selectedFilter != null && selectedRoute == "home") {
                                                            selectedFilter!!.title
                                                        } else {
                                                            navigationItems.find { it.route == selectedRoute }?.title ?: ""
                                                        }
                                                        Text(
                                                            text = title,
                                                            style = MaterialTheme.typography.displaySmall,
                                                            color = Color.White,
                                                            fontWeight = FontWeight.Bold
                                                        )
                                                        Spacer(modifier = Modifier.height(8.dp))
                                                        // Uses the same condition as the title, so both
                                                        // lines switch together; a filter titled "Movies"
                                                        // gives "Discover curated Movies".
                                                        val subtitle = if (selectedFilter != null && selectedRoute == "home") {
                                                            "Discover curated ${selectedFilter!!.title}"
                                                        } else {
                                                            "Browse your favorite content"
                                                        }
                                                        Text(
                                                            text = subtitle,
                                                            style = MaterialTheme.typography.titleMedium,
                                                            color = Color.White.copy(alpha = 0.5f)
                                                        )
                                                    }
                                                    
                                                    // Home button — visible on the Home screen when no channel filter is active
                                                    if (selectedRoute == "home" && selectedFilter == null) {
                                                        // Shown only on the unfiltered home page. It changes
                                                        // no state in this composable and only calls
                                                        // homeViewModel.clearIntent(). Color(0x33FFFFFF) is
                                                        // white at alpha 0x33, about 20 percent opacity.
                                                        Button(
                                                            onClick = {
                                                                homeViewModel.clearIntent()
                                                            },
                                                            modifier = Modifier.padding(top = 8.dp),
                                                            colors = ButtonDefaults.colors(
                                                                containerColor = Color(0x33FFFFFF),
                                                                contentColor = Color.White
                                                            )
                                                        ) {
                                                            Row(verticalAlignment = Alignment.CenterVertically) {
                                                                Icon(Icons.Default.Home, contentDescription = null, modifier = Modifier.size(16.dp))
                                                                Spacer(modifier = Modifier.width(6.dp))
                                                                Text("Home", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                                            }
                                                        }
                                                    }
                                                }
                                                // 24 dp gap between header and content, present only
                                                // when the header is.
                                                Spacer(modifier = Modifier.height(24.dp))
                                            }

                                            // Screen Content
                                            when {
                                                // On home, the filter screen wins over the
                                                // more-movies list, which wins over the normal feed.
                                                // Clearing the filter with onGoBack therefore
                                                // reveals a more-movies list that is still set.
                                                selectedRoute == "home" -> {
                                                    if (selectedFilter != null) {
                                                        TvFilterScreen(
                                                            channelName = selectedFilter!!.title,
                                                            channelId = selectedFilter!!.channelId,
                                                            selectedGenre = selectedFilter!!.genre,
                                                            onMovieClick = { subjectId, title, coverUrl, detailPath -> selectedMovie = MovieDetailsRequest(subjectId = subjectId, title = title, coverUrl = coverUrl, detailPath = detailPath) },
                                                            onGoBack = { selectedFilter = null }
                                                        )
                                                    } else if (selectedMoreMovies != null) {
                                                        // Shows the list TvHomeScreen passed up; onGoBack
                                                        // clears it, and the next recomposition falls back
                                                        // to the home feed.
                                                        TvMoreScreen(
                                                            title = selectedMoreMovies!!.title,
                                                            movies = selectedMoreMovies!!.movies,
                                                            onMovieClick = { subjectId, title, coverUrl, detailPath -> selectedMovie = MovieDetailsRequest(subjectId = subjectId, title = title, coverUrl = coverUrl, detailPath = detailPath) },
                                                            onGoBack = { selectedMoreMovies = null }
                                                        )
                                                    } else {
                                                        // weight(1f) gives the feed all the column height
                                                        // left below the header. Each callback only records
                                                        // a choice here: a movie opens the detail layer, an
                                                        // ad opens the overlay, and a filter or more-movies
                                                        // request switches the home branch above on the next
                                                        // recomposition.
                                                        TvHomeScreen(
                                                            modifier = Modifier.weight(1f).fillMaxSize(),
                                                            viewModel = homeViewModel,
                                                            onMovieSelected = { subjectId, title, coverUrl, detailPath ->
                                                                selectedMovie = MovieDetailsRequest(
                                                                    subjectId = subjectId,
                                                                    title = title,
                                                                    coverUrl = coverUrl,
                                                                    detailPath = detailPath
                                                                )
                                                            },
                                                            onAdSelected = { selectedAd = it },
                                                            onFilterChange = { title, channelId, genre ->
                                                                selectedFilter = FilterSelection(title = title, channelId = channelId, genre = genre)
                                                            },
                                                            onMoreMoviesChange = { title, movies ->
                                                                selectedMoreMovies = MoreMoviesRequest(title = title, movies = movies)
                                                            }
                                                        )
                                                    }
                                                }
                                                selectedRoute == "search" -> {
                                                    // onGoHome sets the route back to "home" but leaves
                                                    // selectedFilter alone, so a filter set before
                                                    // leaving home shows again.
                                                    TvSearchScreen(
                                                        viewModel = searchViewModel,
                                                        onMovieSelected = { subjectId, title, coverUrl, detailPath -> selectedMovie = MovieDetailsRequest(subjectId = subjectId, detailPath = detailPath, title = title, coverUrl = coverUrl) },
                                                        onGoHome = { selectedRoute = "home" }
                                                    )
                                                }
                                                selectedRoute == "lists" -> {
                                                    TvFavoritesScreen(
                                                        viewModel = favoritesViewModel,
                                                        onMovieSelected = { subjectId, title, coverUrl, detailPath ->
                                                            selectedMovie = MovieDetailsRequest(
                                                                subjectId = subjectId,
                                                                title = title,
                                                                coverUrl = coverUrl,
                                                                detailPath = detailPath
                                                            )
                                                        },
                                                        onGoHome = { selectedRoute = "home" }
                                                    )
                                                }
                                                selectedRoute == "continue" -> {
                                                    // Maps a continue-watching item into a detail
                                                    // request. A null title becomes "", and a null
                                                    // detailPath is replaced by the item's subjectId.
                                                    TvContinueWatchingScreen(
                                                        onMovieSelected = { item ->
                                                            selectedMovie = MovieDetailsRequest(
                                                                subjectId = item.subjectId,
                                                                title = item.title.orEmpty(),
                                                                coverUrl = item.image,
                                                                detailPath = item.detailPath ?: item.subjectId
                                                            )
                                                        },
                                                        onGoHome = { selectedRoute = "home" }
                                                    )
                                                }
                                                // None of the four sidebar items carries the "debug"
                                                // route. When selectedRoute equals it, the header
                                                // shows an empty title above the log screen.
                                                selectedRoute == "debug" -> {
                                                    TvDebugLogScreen()
                                                }
                                                else -> {
                                                    // Placeholder for routes without a screen
                                                    Box(modifier = Modifier.fillMaxSize().weight(1f), contentAlignment = Alignment.Center) {
                                                        // A route of "news", for example, shows "Content for
                                                        // NEWS will appear here", centred in the height left
                                                        // under the header.
                                                        Text(
                                                            text = "Content for ${selectedRoute.uppercase()} will appear here",
                                                            style = MaterialTheme.typography.bodyLarge,
                                                            color = Color.White.copy(alpha = 0.3f)
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                   }
                                }
                            }

                            // Compact side bar, hidden while a movie detail or an ad is open
                            if (selectedMovie == null && selectedAd == null) {
                                // Hidden whenever a movie detail or an ad is open, so focus cannot
                                // move into it then. forcedExpanded passes the flag that the
                                // right-arrow handler above clears.
                                NavigationSidebar(
                                    items = navigationItems,
                                    selectedRoute = selectedRoute,
                                    onItemSelected = { route ->
                                        if (route != selectedRoute) {
                                            // Only switching to a different route drops the
                                            // more-movies list. Tapping Home while already on home
                                            // with a list open keeps that list, though the filter
                                            // is still cleared below.
                                            selectedMoreMovies = null 
                                        }
                                        
                                        // Any explicit sidebar tap collapses the forced expansion
                                        isSidebarForcedExpanded = false
                                        selectedAd = null
                                        
                                        if (selectedMovie != null) {
                                            // Clears any open movie detail, so the chosen route's
                                            // content is composed again.
                                            selectedMovie = null
                                        }
                                        
                                        if (route == "home") {
                                            // Home always clears the filter, so tapping it from a
                                            // filtered channel returns to the plain feed. Coming
                                            // from Search, the check above also drops any
                                            // more-movies list.
                                            selectedFilter = null
                                            selectedRoute = "home"
                                        } else if (route == "search" && selectedRoute == "search") {
                                            // Re-tapping the item of the route already shown keeps
                                            // selectedRoute as it is. Only the forced expansion
                                            // and the ad are cleared above, and the more-movies
                                            // list stays.
                                            selectedMovie = null
                                        } else if (route == "lists" && selectedRoute == "lists") {
                                            selectedMovie = null
                                        } else if (route == "continue" && selectedRoute == "continue") {
                                            selectedMovie = null
                                        } else {
                                            // Every other tap makes the tapped route current, e.g.
                                            // tapping Lists from Search sets "lists".
                                            selectedRoute = route
                                        }
                                    },
                                    forcedExpanded = isSidebarForcedExpanded
                                )
                            }

                            // Drawn after the sidebar and lifted with zIndex 100, so it covers the
                            // whole area, including the 80 dp strip on the left.
                            if (selectedMovie != null) {
                                // Local copy for the same smart-cast reason as the player request;
                                // the onPlay lambda below reads movie.coverUrl from it.
                                val movie = selectedMovie!!
                                Box(modifier = Modifier.fillMaxSize().zIndex(100f)) {
                                    // onBack closes the detail entirely, because only one request
                                    // is held. onMovieClick swaps the clicked movie in place, so
                                    // backing out of a related movie also skips the one it was
                                    // opened from. onPlay passes no cover, so the player request
                                    // borrows the cover of the detail currently shown.
                                    TvMovieDetailScreen(
                                        subjectId = movie.subjectId,
                                        title = movie.title,
                                        coverUrl = movie.coverUrl,
                                        detailPath = movie.detailPath,
                                        onBack = { selectedMovie = null },
                                        onPlay = { subjectId, detailPath, title, se, ep, isSeries ->
                                            activePlayerRequest = PlayerRequest(
                                                subjectId = subjectId,
                                                title = title,
                                                coverUrl = movie.coverUrl,
                                                detailPath = detailPath,
                                                isSeries = isSeries,
                                                se = se,
                                                ep = ep
                                            )
                                        },
                                        onMovieClick = { subjectId, title, coverUrl, detailPath ->
                                            selectedMovie = MovieDetailsRequest(
                                                subjectId = subjectId,
                                                title = title,
                                                coverUrl = coverUrl,
                                                detailPath = detailPath
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                // ── Ad detail overlay — shown on top of everything ────
                if (selectedAd != null) {
                    // Sits outside the player-or-browsing branch, so it can appear above either,
                    // and zIndex 200 keeps it above the detail layer's 100. Dismissing clears only
                    // selectedAd, revealing the player or screen beneath as it was.
                    Box(modifier = Modifier.fillMaxSize().zIndex(200f)) {
                        TvAdDetailScreen(
                            ad = selectedAd!!,
                            onDismiss = { selectedAd = null }
                        )
                    }
                }
            }
        }
    }
