/*
 * Plays one title on the TV. A hidden WebView page answers stream requests through a JavaScript
 * bridge, the chosen url goes into one ExoPlayer, and a second ExoPlayer plays scheduled video ads
 * over it. Remembered state holders are shared by the bridge callbacks, the key handler and
 * several launched effects: currentUrl drives loading, positionMs drives both the time label and
 * ad timing, and showControls with its nonce drives the auto-hide timer and focus. Dub and quality
 * switches change the request values or the url and then restore the earlier position. seekBy,
 * formatTime and the url and resolution helpers are plain functions that the screen and its
 * actions call.
 */
package com.bradavel.app.ui.screens.player

import android.os.SystemClock
import android.view.SurfaceView
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Button
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bradavel.app.data.api.AdService
import com.bradavel.app.data.local.PlayerHistoryStore
import com.bradavel.app.data.local.SelectedDubPref
import com.bradavel.app.data.models.Ad
import com.bradavel.app.data.models.Dub
import com.bradavel.app.data.models.StreamVariant
import com.bradavel.app.ui.debug.AppLogger
import com.bradavel.app.ui.debug.LogCategory
import com.bradavel.app.ui.debug.NavigationKey
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// The page script fetches with credentials and a same-origin referrer, so the WebView must sit on
// a page of that same site before any request runs.
private const val STREAM_SITE_URL = "https://123movienow.cc/"

/**
 * The controls hide this long after the last key press, but only while no picker is open.
 */
private const val CONTROLS_TIMEOUT_MS = 5000L
/**
 * The pace of the playback loop below: position, duration and the ad check each update at most
 * twice a second.
 */
private const val POSITION_POLL_MS = 500L

// Presses closer together than this, in one direction, add up to one jump.
private const val SEEK_STACK_WINDOW_MS = 1500L
/**
 * The seek feedback, and the stack with it, clear this long after the last press.
 */
private const val SEEK_FEEDBACK_TIMEOUT_MS = 1500L

// Ads carry no time of their own: the n-th ad with a video is due after n intervals of playback.
private const val AD_INTERVAL_MS = 10 * 60 * 1000L

/**
 * Takes the starting request values, which a dub switch can later replace, and the host's
 * adPlaying flag, which pauses the content from outside. onAdComplete is reported for the ads this
 * screen plays itself.
 */
@Composable
fun TvPlayerScreen(
    subjectId: String,
    detailPath: String,
    title: String,
    coverUrl: String?,
    isSeries: Boolean,
    se: Int?,
    ep: Int?,
    onClose: () -> Unit,
    onAdComplete: (Ad) -> Unit,
    adPlaying: Boolean
) {
    val context = LocalContext.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()
    // Wrapped so the remembered lambdas and long-running effects call the newest callback and read
    // the newest flag, not the values from the first composition.
    val currentOnAdComplete = rememberUpdatedState(onAdComplete)
    val adPlayingState = rememberUpdatedState(adPlaying)

    // Loaded before collecting, so the first value already holds the saved dub.
    remember { PlayerHistoryStore.init(context) }
    val savedSelectedDub = PlayerHistoryStore.selectedDub.collectAsState()

    // A dub switch replaces subject and path, so the request values live in state.
    val currentSubjectId = remember { mutableStateOf(subjectId) }
    val currentDetailPath = remember { mutableStateOf<String?>(detailPath) }
    val currentSe = remember { mutableStateOf(se) }
    val currentEp = remember { mutableStateOf(ep) }
    val dubs = remember { mutableStateOf<List<Dub>>(emptyList()) }

    // Null until a stream url arrives. The effect keyed on it loads each new value, and setting it
    // back to null stops playback.
    val currentUrl = remember { mutableStateOf<String?>(null) }
    // Starts true and is set false by the fetch's success callback. While currentUrl is null, true
    // shows Loading… and false shows Stream unavailable.
    val isLoading = remember { mutableStateOf(true) }
    // Filled by the fetch. The Quality button shows only when this list is non-empty.
    val availableStreams = remember { mutableStateOf<List<StreamVariant>>(emptyList()) }
    val selectedStream = remember { mutableStateOf<StreamVariant?>(null) }

    // Bridge plumbing: promises are resolved by the bridge callbacks on the main thread, and
    // requests made before the page finished wait in pendingRequests.
    val streamPromises = remember { mutableMapOf<String, (JSONObject?) -> Unit>() }
    val pendingRequests = remember { mutableListOf<() -> Unit>() }
    val webViewReady = remember { mutableStateOf(false) }
    // Set in the WebView factory and cleared on release. The fetch receives it together with
    // webViewReady.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // The content player, remembered once for the screen's whole life, so recomposition never
    // builds another.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    // A separate player for ads, so the content's item and position stay loaded while an ad plays.
    val adPlayer = remember { ExoPlayer.Builder(context).build() }
    val isPlaying = remember { mutableStateOf(false) }
    // Stays 0 until the player reports a positive duration. seekBy treats 0 as unknown and then
    // clamps only at zero.
    val durationMs = remember { mutableStateOf(0L) }
    val positionMs = remember { mutableStateOf(0L) }

    val showControls = remember { mutableStateOf(true) }
    // Bumped on every key while the controls show, so the hide timer starts over.
    val controlsNonce = remember { mutableIntStateOf(0) }
    // Seek stacking state kept between presses: the direction and time of the last press, the
    // running total, and the text and nonce of the feedback.
    val lastSeekDirection = remember { mutableStateOf<Int?>(null) }
    val lastSeekAtMs = remember { mutableStateOf(0L) }
    val seekStackMs = remember { mutableStateOf(0L) }
    val seekFeedbackText = remember { mutableStateOf<String?>(null) }
    val seekFeedbackNonce = remember { mutableIntStateOf(0) }

    val isQualityModalVisible = remember { mutableStateOf(false) }
    val isDubModalVisible = remember { mutableStateOf(false) }

    // Built once from the ad service. Each entry's shown flag is set in place when it plays, so
    // within this list an ad plays at most once.
    val scheduledAds = remember { mutableStateOf<List<ScheduledAd>>(emptyList()) }
    // Non-null exactly while this screen's own ad plays. It gates the ad check, blocks keys and
    // draws the ad overlay.
    val activeAd = remember { mutableStateOf<ScheduledAd?>(null) }
    // Set while content is paused because of an ad, so only an ad's pause is undone on resume.
    val pausedForAd = remember { mutableStateOf(false) }

    // Attached to the outer Box, which must hold focus while the controls are hidden so that its
    // key handler still runs.
    val rootFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val qualityFocusRequester = remember { FocusRequester() }
    val dubFocusRequester = remember { FocusRequester() }

    // Remembered, so the key handler and the buttons share one instance of each action.
    val playPause = remember { PlayPauseAction(exoPlayer, isPlaying) }
    val closeModals = remember { CloseModalsAction(isDubModalVisible, isQualityModalVisible) }
    val seekBack = remember {
        SeekBackAction(
            exoPlayer, coroutineScope, durationMs, lastSeekDirection, lastSeekAtMs, seekStackMs,
            positionMs, showControls, seekFeedbackText, seekFeedbackNonce
        )
    }
    // Forward seeks +10 s through seekBy with the same shared state that the back action receives.
    val seekForward: () -> Unit = remember {
        {
            seekBy(
                exoPlayer = exoPlayer,
                coroutineScope = coroutineScope,
                duration = durationMs,
                lastSeekDirection = lastSeekDirection,
                lastSeekAtMs = lastSeekAtMs,
                seekStackMs = seekStackMs,
                position = positionMs,
                showControls = showControls,
                seekFeedbackText = seekFeedbackText,
                seekFeedbackNonce = seekFeedbackNonce,
                deltaMs = 10000L
            )
        }
    }

    // Each call starts its own coroutine. A null detail path is sent as empty, and the success
    // callback clears isLoading before handing the url on.
    val fetchStreams: (String, String?, Int?, Int?, (String?) -> Unit) -> Unit = remember {
        { sId, dPath, season, episode, onSuccess ->
            coroutineScope.launch {
                startStreamFetch(
                    sId, dPath ?: "", season, episode, streamPromises, pendingRequests, isLoading,
                    webViewReady, webViewRef,
                    { url ->
                        isLoading.value = false
                        onSuccess(url)
                    },
                    availableStreams, selectedStream
                )
            }
        }
    }

    // Does nothing unless an ad is active, so the ad listener's end and error events can both call
    // it without reporting one ad twice. The order is: clear activeAd, empty the ad player, then
    // tell the host.
    val finishAd: () -> Unit = remember {
        {
            val scheduled = activeAd.value
            if (scheduled != null) {
                activeAd.value = null
                adPlayer.stop()
                adPlayer.clearMediaItems()
                AppLogger.i("PlayerAds", "Ad finished id=${scheduled.ad.id}", LogCategory.PLAYER)
                currentOnAdComplete.value(scheduled.ad)
            }
        }
    }

    // Closes the picker first, and a dub missing either id changes nothing more. Otherwise the
    // position is read before anything switches, the choice is saved for later sessions, the
    // request values move to the dub, and a fresh fetch runs with a callback that takes over the
    // resume.
    val onDubSelected: (Dub) -> Unit = { dub ->
        isDubModalVisible.value = false
        val subId = dub.subjectId
        val dPath = dub.detailPath
        if (subId != null && dPath != null) {
            val lastPos = exoPlayer.currentPosition
            AppLogger.i("PlayerDubs", "Dub selected: ${dub.lanName} at ${formatTime(lastPos)}", LogCategory.PLAYER)
            PlayerHistoryStore.setSelectedDub(context, SelectedDubPref(dub.lanName, subId, dPath))
            currentSubjectId.value = subId
            currentDetailPath.value = dPath
            fetchStreams(subId, dPath, currentSe.value, currentEp.value, DubSwitchCallback(lastPos, coroutineScope, currentUrl, exoPlayer))
        }
    }

    // keepScreenOn holds the display awake while this screen is shown.
    DisposableEffect(Unit) {
        view.keepScreenOn = true
        PlayerDisposeEffect(
            view, exoPlayer, context, title, coverUrl ?: "", adPlayer, durationMs,
            currentSubjectId, currentSe, currentEp, currentDetailPath, dubs
        )
    }

    // Declared after the dispose effect, so listeners are removed before the players are released.
    DisposableEffect(exoPlayer, adPlayer) {
        // Mirrors the playing state into Compose and records the duration once the item is READY
        // with a positive length. Content errors are only logged, with the url cut to 120
        // characters.
        val contentListener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying.value = playing
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY && exoPlayer.duration > 0) {
                    durationMs.value = exoPlayer.duration
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                AppLogger.e("PlayerExo", "Playback error url=${currentUrl.value?.take(120)} — ${error.message}", error, LogCategory.PLAYER)
            }
        }
        // Both the end of an ad and an ad error lead to finishAd.
        val adListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) finishAd()
            }

            override fun onPlayerError(error: PlaybackException) {
                // A broken ad video must not hold the content hostage.
                AppLogger.w("PlayerAds", "Ad video failed — ${error.message}", error, LogCategory.PLAYER)
                finishAd()
            }
        }
        exoPlayer.addListener(contentListener)
        adPlayer.addListener(adListener)
        onDispose {
            exoPlayer.removeListener(contentListener)
            adPlayer.removeListener(adListener)
        }
    }

    LaunchedEffect(Unit) {
        // The saved dub is applied before the default request, so a late default answer can never
        // replace the dub's stream.
        var dubFetchStarted = false
        autoApplySavedDub(
            { sId, dPath, season, episode, onSuccess ->
                dubFetchStarted = true
                fetchStreams(sId, dPath, season, episode, onSuccess)
            },
            currentDetailPath, dubs, savedSelectedDub, currentSubjectId, currentSe, currentEp, currentUrl
        )
        // The default request puts the url from the starting values straight into currentUrl.
        if (!dubFetchStarted) {
            fetchStreams(currentSubjectId.value, currentDetailPath.value, currentSe.value, currentEp.value) { url ->
                currentUrl.value = url
            }
        }
    }

    // Only ads with a video url are scheduled, the n-th of them at n × 10 minutes of playback, so
    // two such ads get 600000 ms and 1200000 ms. On any failure the list stays empty and playback
    // runs without ads.
    LaunchedEffect(Unit) {
        try {
            val ads = AdService.getAds(context)
            scheduledAds.value = ads
                .filter { !it.adVideoUrl.isNullOrBlank() }
                .mapIndexed { index, ad -> ScheduledAd(ad, AD_INTERVAL_MS * (index + 1)) }
            AppLogger.d("PlayerAds", "Scheduled ${scheduledAds.value.size} video ads", LogCategory.PLAYER)
        } catch (e: Exception) {
            AppLogger.w("PlayerAds", "Ads unavailable — playing without ads", e, LogCategory.PLAYER)
        }
    }

    // Keyed on the url, so each new value reloads the player. A url that arrives while the host's
    // ad runs is prepared but held paused.
    LaunchedEffect(currentUrl.value) {
        val url = currentUrl.value
        if (url != null) {
            AppLogger.i("PlayerExo", "Playing url=${url.take(120)}", LogCategory.PLAYER)
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = !adPlayingState.value
        } else {
            exoPlayer.stop()
        }
    }

    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled together with the screen.
        while (true) {
            // Floored at 0, so the time label and the ad check never see a negative position.
            positionMs.value = exoPlayer.currentPosition.coerceAtLeast(0L)
            if (exoPlayer.duration > 0) durationMs.value = exoPlayer.duration
            // No ad check runs while either kind of ad plays. The first unshown ad whose time has
            // passed plays: after a seek to 25 min, the 10 min ad plays now, and the 20 min ad
            // plays on the first poll after it ends, since both have passed.
            if (activeAd.value == null && !adPlayingState.value) {
                val due = scheduledAds.value.firstOrNull { !it.shown && positionMs.value >= it.timeMs }
                val videoUrl = due?.ad?.adVideoUrl
                if (due != null && videoUrl != null) {
                    AppLogger.i("PlayerAds", "Ad due at ${formatTime(due.timeMs)} id=${due.ad.id}", LogCategory.PLAYER)
                    // Marked shown before playback starts, so the next poll never picks it again,
                    // even if the ad fails at once.
                    due.shown = true
                    pausedForAd.value = true
                    exoPlayer.pause()
                    activeAd.value = due
                    adPlayer.setMediaItem(MediaItem.fromUri(videoUrl))
                    adPlayer.prepare()
                    adPlayer.playWhenReady = true
                }
            }
            delay(POSITION_POLL_MS)
        }
    }

    // A host ad pauses the content. When it ends, play resumes only if an ad pause was recorded,
    // so content the user had paused stays paused.
    LaunchedEffect(adPlaying) {
        if (adPlaying) {
            exoPlayer.pause()
        } else if (pausedForAd.value) {
            pausedForAd.value = false
            exoPlayer.play()
        }
    }

    // With either picker open, the hide timer stops and the key handler lets every key through to
    // the picker.
    val modalOpen = isQualityModalVisible.value || isDubModalVisible.value

    // Restarts whenever the controls show, a key bumps the nonce, or a picker opens or closes.
    // Only a run that completes its 5000 ms delay hides them, so keys pressed every 3 s keep the
    // controls up.
    LaunchedEffect(showControls.value, controlsNonce.intValue, modalOpen) {
        if (showControls.value && !modalOpen) {
            delay(CONTROLS_TIMEOUT_MS)
            showControls.value = false
        }
    }

    LaunchedEffect(showControls.value, modalOpen, block = RequestFocusWhenShown(playPauseFocusRequester, showControls))

    LaunchedEffect(showControls.value) {
        // Hidden controls take focus with them; the root keeps receiving the remote's keys.
        if (!showControls.value) rootFocusRequester.requestFocus()
    }

    LaunchedEffect(isQualityModalVisible.value) {
        if (isQualityModalVisible.value) {
            // The first row is composed by the list's layout pass, one frame after the modal.
            withFrameNanos { }
            qualityFocusRequester.requestFocus()
        }
    }

    LaunchedEffect(isDubModalVisible.value) {
        if (isDubModalVisible.value) {
            // The same one-frame wait as for the quality list, before the first dub row can take
            // focus.
            withFrameNanos { }
            dubFocusRequester.requestFocus()
        }
    }

    // Back closes an open picker first and leaves the player only when no picker is open.
    BackHandler {
        if (isQualityModalVisible.value || isDubModalVisible.value) {
            closeModals()
        } else {
            onClose()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                if (NavigationKey.shouldConsumeBlockedKey(event.key, adPlaying || activeAd.value != null)) {
                    // Keys that the navigation helper marks as blocked are swallowed while either
                    // kind of ad runs, before any other handling.
                    return@onPreviewKeyEvent true
                }
                // Key-ups, Back (left to BackHandler) and every key while a picker is open pass
                // through untouched.
                if (event.type != KeyEventType.KeyDown || event.key == Key.Back || modalOpen) {
                    return@onPreviewKeyEvent false
                }
                if (showControls.value) {
                    // With the controls up, a key only restarts the hide timer and still goes on
                    // to the focused button.
                    controlsNonce.intValue++
                    false
                } else {
                    // With the controls hidden, left/right seek straight away and any other key
                    // brings the controls up.
                    when (event.key) {
                        Key.DirectionLeft, Key.MediaRewind -> seekBack()
                        Key.DirectionRight, Key.MediaFastForward -> seekForward()
                        Key.MediaPlayPause -> playPause()
                        else -> showControls.value = true
                    }
                    // Consumed, so a press made while the controls are hidden never also moves
                    // focus.
                    true
                }
            }
            .focusRequester(rootFocusRequester)
            .focusable()
    ) {
        // The player is kept as the view's tag so whoever holds the view can reach what it plays.
        AndroidView(
            factory = { ctx ->
                SurfaceView(ctx).also {
                    exoPlayer.setVideoSurfaceView(it)
                    it.tag = exoPlayer
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // Runs the page script; it is never meant to be seen.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // JavaScript and DOM storage are enabled for the page script. The 1dp, fully
                    // transparent size keeps the view in the layout while nothing of it shows.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // The client gets pendingRequests and webViewReady, the two pieces of state
                    // the fetch checks before it sends a request.
                    webViewClient = PlayerWebViewClient(pendingRequests, webViewReady)
                    // Exposes one object to the page under the name its script calls. The data and
                    // error callbacks both settle entries in streamPromises.
                    addJavascriptInterface(
                        BridgeInterface(
                            StreamDataCallback(streamPromises),
                            StreamResponseLogger,
                            StreamErrorCallback(streamPromises)
                        ),
                        "ReactNativeWebView"
                    )
                    // Stored before the first load, so a fetch can reach the view as soon as it is
                    // ready.
                    webViewRef.value = this
                    loadUrl(STREAM_SITE_URL)
                }
            },
            modifier = Modifier.size(1.dp).alpha(0f),
            onRelease = { webView ->
                webViewRef.value = null
                webView.destroy()
            }
        )

        // Shown only while there is no url. It reads Loading… until the first fetch succeeds and
        // Stream unavailable after that.
        if (currentUrl.value == null) {
            Text(
                text = if (isLoading.value) "Loading…" else "Stream unavailable",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 20.sp
            )
        }

        // Drawn over the video whether or not the controls are up, until seekBy's timeout clears
        // it.
        seekFeedbackText.value?.let { feedback ->
            Text(
                text = feedback,
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )
        }

        if (showControls.value) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(horizontal = 48.dp, vertical = 32.dp)
            ) {
                // The label is added only for a series, and only when both current values are
                // non-null.
                val episodeLabel = if (isSeries && currentSe.value != null && currentEp.value != null) {
                    " · S${currentSe.value} E${currentEp.value}"
                } else {
                    ""
                }
                Text(
                    text = title + episodeLabel,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "${formatTime(positionMs.value)} / ${formatTime(durationMs.value)}",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Button(onClick = seekBack) {
                        Icon(Icons.Default.Replay10, "Seek back 10 seconds")
                    }
                    // Carries the requester that the controls' focus effect uses, so focus lands
                    // here when the controls come up.
                    Button(onClick = playPause, modifier = Modifier.focusRequester(playPauseFocusRequester)) {
                        Icon(
                            if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                            if (isPlaying.value) "Pause" else "Play"
                        )
                    }
                    Button(onClick = seekForward) {
                        Icon(Icons.Default.Forward10, "Seek forward 10 seconds")
                    }
                    Spacer(modifier = Modifier.width(32.dp))
                    // Quality and Audio appear only once there is something to choose from.
                    if (availableStreams.value.isNotEmpty()) {
                        Button(onClick = { isQualityModalVisible.value = true }) {
                            Text("Quality")
                        }
                    }
                    if (dubs.value.isNotEmpty()) {
                        Button(onClick = { isDubModalVisible.value = true }) {
                            Text("Audio")
                        }
                    }
                }
            }
        }

        if (isQualityModalVisible.value) {
            // Sorted on each composition while the picker is open, highest resolution first, so
            // the list order matches chooseHighestQuality.
            val sortedStreams = availableStreams.value.sortedWith(ResolutionDescendingComparator())
            PickerPanel(heading = "Video Quality", modifier = Modifier.align(Alignment.CenterEnd)) {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = QualityListBuilder(
                        sortedStreams, qualityFocusRequester, selectedStream, exoPlayer,
                        coroutineScope, isQualityModalVisible, currentUrl
                    )
                )
            }
        }

        if (isDubModalVisible.value) {
            PickerPanel(heading = "Audio Language", modifier = Modifier.align(Alignment.CenterEnd)) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    itemsIndexed(dubs.value) { index, dub ->
                        val isCurrent = dub.subjectId != null && dub.subjectId == currentSubjectId.value
                        DubOptionItem(
                            label = dub.lanName ?: "Unknown",
                            isCurrent = isCurrent,
                            // Choosing the dub already playing would only restart it.
                            onClick = if (isCurrent) NoOpAction else { { onDubSelected(dub) } },
                            modifier = if (index == 0) Modifier.focusRequester(dubFocusRequester) else Modifier
                        )
                    }
                }
            }
        }

        activeAd.value?.let { scheduled ->
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                // The ad gets its own SurfaceView, set as a media overlay so it stacks above the
                // content's SurfaceView rather than behind it.
                AndroidView(
                    factory = { ctx ->
                        SurfaceView(ctx).also {
                            it.setZOrderMediaOverlay(true)
                            adPlayer.setVideoSurfaceView(it)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
                // An amber label naming the ad, drawn over the top-left corner of the ad video.
                Text(
                    text = "Ad · ${scheduled.ad.title}",
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(24.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = Color(0xFFFFC107),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
private fun DubOptionItem(label: String, isCurrent: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // Focus shows as a brighter border and fill. The current dub is tinted red through the content
    // colour, which QualityOptionContent inherits.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                color = if (isFocused) Color.White else Color.White.copy(alpha = 0.05f),
                shape = RoundedCornerShape(12.dp)
            ),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isFocused) Color.White.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.05f),
            contentColor = if (isCurrent) Color(0xFFE50914) else Color.White
        ),
        interactionSource = interactionSource
    ) {
        QualityOptionContent(isSelected = isCurrent, label = label)
    }
}

@Composable
private fun PickerPanel(heading: String, modifier: Modifier, content: @Composable () -> Unit) {
    // A full-height, 360dp-wide side panel on a near-opaque background; callers align it to the
    // screen's right edge.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(360.dp)
            .background(Color(0xF0141414))
            .padding(24.dp)
    ) {
        Text(text = heading, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(16.dp))
        content()
    }
}

/**
 * The variant ExoPlayer starts with: the first in highest-resolution-first order, or null for an
 * empty list.
 */
fun chooseHighestQuality(streams: List<StreamVariant>): StreamVariant? =
    streams.sortedWith(ResolutionDescendingComparator()).firstOrNull()

/**
 * "1080" and "1080p" give 1080; anything else (null, blank, "HD", "4K") gives null.
 */
fun resolutionToInt(resolution: String?): Int? {
    // Matches the whole trimmed text, so " 720p " gives 720 while "720px" and "HD" give null.
    // Digits too long for an Int also give null, through toIntOrNull.
    val match = resolution?.let { Regex("""(\d+)[pP]?""").matchEntire(it.trim()) } ?: return null
    return match.groupValues[1].toIntOrNull()
}

/**
 * The answer may hold protocol-relative urls or stray spaces, which ExoPlayer cannot open.
 */
fun normalizeStreamUrl(url: String): String {
    val trimmed = url.trim()
    // A url that starts with // gets https: in front. Then each space becomes %20, and every other
    // character is left as it is.
    val absolute = if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    return absolute.replace(" ", "%20")
}

/** m:ss, or h:mm:ss from one hour on. */
fun formatTime(ms: Long): String {
    // Negative input counts as 0, and milliseconds are truncated. 3725000 ms is 3725 s, or 1 h 2
    // min 5 s, so it prints 1:02:05, while 65000 ms prints 1:05.
    val totalSeconds = (ms.coerceAtLeast(0L) / 1000).toInt()
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        // Locale.US keeps ASCII digits whatever the device language is.
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format(Locale.US, "%d:%02d", minutes, seconds)
    }
}

/**
 * Seeks by [deltaMs] from the current position, clamped to 0..duration (only the lower bound while
 * the duration is unknown). Quick presses in one direction stack into one growing jump, shown as
 * one feedback text ("-30s"); the feedback and the stack clear once presses stop.
 */
internal fun seekBy(
    exoPlayer: ExoPlayer,
    coroutineScope: CoroutineScope,
    duration: MutableState<Long>,
    lastSeekDirection: MutableState<Int?>,
    lastSeekAtMs: MutableState<Long>,
    seekStackMs: MutableState<Long>,
    position: MutableState<Long>,
    showControls: MutableState<Boolean>,
    seekFeedbackText: MutableState<String?>,
    seekFeedbackNonce: MutableIntState,
    deltaMs: Long
) {
    val now = SystemClock.uptimeMillis()
    // A delta of 0 counts as forward.
    val direction = if (deltaMs < 0) -1 else 1
    // Stacks only in the same direction and within 1500 ms of the previous press. Two forward
    // presses one second apart give 10000 and then 20000, shown as +20s, while a back press in
    // between starts a new stack.
    val stacking = lastSeekDirection.value == direction && now - lastSeekAtMs.value <= SEEK_STACK_WINDOW_MS
    seekStackMs.value = if (stacking) seekStackMs.value + deltaMs else deltaMs
    lastSeekDirection.value = direction
    lastSeekAtMs.value = now

    // The target comes from the player's own position, not from the stack, so each press moves
    // another 10 s. At 5000 ms, a delta of -10000 gives -5000, which is clamped to 0.
    val target = (exoPlayer.currentPosition + deltaMs).let {
        if (duration.value > 0) it.coerceIn(0L, duration.value) else it.coerceAtLeast(0L)
    }
    exoPlayer.seekTo(target)
    // Set at once, so the time label shows the target before the next poll.
    position.value = target
    showControls.value = true

    val stackSeconds = seekStackMs.value / 1000
    // Negative totals already carry their minus sign. Integer division drops any partial second.
    seekFeedbackText.value = if (stackSeconds < 0) "${stackSeconds}s" else "+${stackSeconds}s"
    // Each press bumps the nonce and captures the new value, so only the timeout of the newest
    // press clears the feedback and resets the stack.
    seekFeedbackNonce.intValue++
    val nonce = seekFeedbackNonce.intValue
    coroutineScope.launch {
        delay(SEEK_FEEDBACK_TIMEOUT_MS)
        // A newer press bumped the nonce and owns the timeout now.
        if (seekFeedbackNonce.intValue == nonce) {
            seekFeedbackText.value = null
            seekStackMs.value = 0L
            lastSeekDirection.value = null
        }
    }
}
