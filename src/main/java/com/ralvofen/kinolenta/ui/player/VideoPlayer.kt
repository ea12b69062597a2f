/*
 * Composes ExoPlayer-based episode players taken from a PlayerPool. Each composable keeps one
 * pooled player per url, plays it only while its page is active, pauses it otherwise, and feeds
 * position, renditions, audio tracks, cues and errors to caller-supplied controls. Choices made in
 * the controls go into Compose state, and LaunchedEffects turn that state into
 * DefaultTrackSelector overrides. Those choices are also kept in top-level variables, so players
 * composed later start from them. Player.Listener callbacks, screen and process lifecycle
 * observers and a default-network callback report session events to a tracker created once per
 * composable. Every play() call in this file goes through playIfLifecycleAllow.
 */
package com.ralvofen.kinolenta.ui.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.ralvofen.kinolenta.R
import com.ralvofen.kinolenta.analytics.KinolentaAnalytics
import com.ralvofen.kinolenta.analytics.rum.types.PlaybackEndReason
import com.ralvofen.kinolenta.ui.player.analytics.PlayerEvent
import com.ralvofen.kinolenta.ui.player.analytics.PlayerTrackerFactory
import com.ralvofen.kinolenta.ui.player.analytics.rum.listeners.RUMEventListener
import kotlinx.coroutines.delay

/**
 * 5 × 60 × 1000 = 300 000 ms. Both composables wait this long after an active, rendered player
 * stops playing before ending the tracker session with UserPauseTimeout; any change of their
 * effect keys cancels the wait.
 */
private const val USER_PAUSE_TIMEOUT_MS = 5 * 60 * 1000L // 5 минут в мс

/**
 * Compose state at top level, so every VideoPlayer in the process reads and writes the same
 * subtitle language, and a change reruns the subtitle effects of all composed players. Null means
 * no language picked yet: the first overload then picks a default from subtitlesList, and the
 * second falls back to its language parameter.
 */
var selectedSubtitleLanguage = mutableStateOf<String?>(null)
/**
 * Shared on/off switch for subtitles across all players; it starts false and is flipped only by
 * the toggle callbacks of either overload.
 */
var areSubtitlesEnabled = mutableStateOf(false)
/**
 * Plain top-level variables, not Compose state: writing them causes no recomposition. They carry
 * the last chosen video height, speed and audio language over to players composed later; in the
 * first overload these are read on STATE_READY, on first composition and in onTracksChanged
 * respectively.
 */
var lastSelectedQualityHeight: Int? = null
/**
 * Starts at 1f; each new player's selectedSpeed state is initialised from it.
 */
var lastSelectedSpeed: Float = 1f
var lastSelectedAudioLanguage: String? = null

/**
 * Maps exact, case-sensitive audio language codes to display-name resources for
 * getAvailableAudioTracks; a code not listed here, such as "de", falls back to the format's own
 * label or code.
 */
val audioLanguageResources = mapOf(
    "ru" to R.string.language_russian,
    "en" to R.string.language_english,
    "tr" to R.string.language_turkey,
    "pt" to R.string.language_portuguese,
    "es" to R.string.language_spanish,
    "ar" to R.string.language_arabic,
    "hi" to R.string.language_hindi
)

/**
 * Binds one pooled ExoPlayer to this page and exposes its state to playerControls. isActive drives
 * play versus pause and preload, the remembered tracker gets session events, and each choice from
 * the controls goes into local state that a LaunchedEffect turns into a DefaultTrackSelector
 * override. The player's listener writes isPlaying, isVideoReady, cues and the error that the
 * controls receive.
 */
@Composable
fun VideoPlayer(
    url: String,
    id: Int,
    languageCode: String,
    title: String?,
    subtitlesList: Map<String, String>? = null,
    isActive: Boolean,
    autoPlay: Boolean = true,
    playerPool: PlayerPool,
    keepPlaying: Boolean = true,
    playerTrackerFactory: PlayerTrackerFactory,
    contentId: Int,
    episodeId: Int,
    playerVariant: PlayerVariant,
    onBack: () -> Unit = {},
    onEvent: (PlayerEvent) -> Unit = {},
    onFullscreen: (Boolean) -> Unit = {},
    playerControls: @Composable (
        player: ExoPlayer,
        isReady: Boolean,
        isPlaying: Boolean,
        positionMs: Long,
        durationMs: Long,
        qualities: List<VideoQuality>,
        currentSpeed: Float,
        currentQuality: VideoQuality?,
        onSeek: (Long) -> Unit,
        onPlayPauseToggle: () -> Unit,
        onQualityChange: (VideoQuality?) -> Unit,
        onSpeedChange: (Float) -> Unit,
        onToggleSubtitles: () -> Unit,
        subtitles: List<Cue>,
        playerError: PlaybackException?,
        audioTracks: List<AudioTrack>,
        currentAudioTrack: AudioTrack?,
        onSelectAudioTrack: (AudioTrack?) -> Unit,
    ) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val processLifecycleOwner = ProcessLifecycleOwner.get()
    val currentIsActive = rememberUpdatedState(isActive)
    var playbackError by remember { mutableStateOf<PlaybackException?>(null) }

    // Remembered once, so every recomposition hands the same RUM listener to the tracker; inside
    // the listener effect below, a local Player.Listener of the same name hides it.
    val listener = remember { RUMEventListener(KinolentaAnalytics::reportEvent) }

    // Created, with its session started, only on first composition using that composition's ids
    // and url; remember has no keys, so later changes to url or the ids don't start another
    // session.
    val tracker = remember {
        playerTrackerFactory.create(listener).apply {
            startSession(
                playerVariant = playerVariant,
                contentId = contentId.toString(),
                episodeId = episodeId.toString(),
                videoUrl = url,
                timestamp = System.currentTimeMillis()
            )
        }
    }

    // Keyed on url: a new url asks the pool again, while the same url across recompositions keeps
    // the same player. The effects keyed on player then detach from the old player and attach to
    // the new one.
    val player = remember(url) {
        playerPool.getOrCreate(url, id, title, languageCode, subtitlesList, tracker)
    }

    var isReady by remember { mutableStateOf(false) }
    // Set when the page becomes active; the STATE_READY handler consumes it to start playback, and
    // while it is true the ON_START observer leaves starting to that handler.
    var shouldPlayAfterReady by remember { mutableStateOf(false) }
    // The pool's player must be built with a DefaultTrackSelector, or this cast throws.
    val trackSelector = player.trackSelector as DefaultTrackSelector
    // Becomes true the first time the surface reports a height above 0 and is never reset here. It
    // gates the pause timeout, reruns the subtitle effect, and is what the controls receive as
    // isReady.
    var isVideoReady by remember { mutableStateOf(false) }
    var isPlayTrigger by remember { mutableStateOf(false) }
    var isPlaying by remember { mutableStateOf(false) }

    var positionMs by remember { mutableStateOf(0L) }
    var durationMs by remember { mutableStateOf(0L) }
    var qualities by remember { mutableStateOf<List<VideoQuality>>(emptyList()) }
    var currentQuality by remember { mutableStateOf<VideoQuality?>(null) }
    var currentCues by remember { mutableStateOf<List<Cue>>(emptyList()) }
    var audioTracks by remember { mutableStateOf<List<AudioTrack>>(emptyList()) }
    var currentAudioTrack by remember { mutableStateOf<AudioTrack?>(null) }
    var selectedSpeed by remember { mutableStateOf(lastSelectedSpeed) }

    // Runs on first composition and whenever currentQuality changes, doing nothing until the
    // selector has mapped track info. Null clears the video renderer's overrides so the selector
    // chooses adaptively. Otherwise the stored group and track indexes are applied if that group
    // exists in the renderer. Example: groupIndex 2 against two groups skips that renderer and the
    // loop tries the next video renderer.
    LaunchedEffect(currentQuality) {
        val selector = player.trackSelector as DefaultTrackSelector
        val mappedTrackInfo = selector.currentMappedTrackInfo ?: return@LaunchedEffect
        val parameters = selector.buildUponParameters()
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (currentQuality == null) {
                    parameters.clearSelectionOverrides(i)
                    selector.setParameters(parameters)
                    break
                }
                if (currentQuality!!.groupIndex < trackGroups.length) {
                    parameters.setSelectionOverride(
                        i,
                        trackGroups,
                        DefaultTrackSelector.SelectionOverride(currentQuality!!.groupIndex, currentQuality!!.trackIndex)
                    )
                    selector.setParameters(parameters)
                    break
                }
            }
        }
    }

    // Same scheme as the quality effect, for audio renderers. Null clears overrides so the
    // selector chooses, and otherwise the track's indexes become an override when its group
    // exists. The state is read once into the local val track, which lets the null check
    // smart-cast it.
    LaunchedEffect(currentAudioTrack) {
        val selector = player.trackSelector as DefaultTrackSelector
        val mappedTrackInfo = selector.currentMappedTrackInfo ?: return@LaunchedEffect
        // AUDIO_HOOK: UI → логика выбора аудио
        val track = currentAudioTrack
        val parameters = (player.trackSelector as DefaultTrackSelector).buildUponParameters()

        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (track == null) {
                    // Auto (Default)
                    parameters.clearSelectionOverrides(i)
                    (player.trackSelector as DefaultTrackSelector).setParameters(parameters)
                    break
                }
                if (track.groupIndex < trackGroups.length) {
                    parameters.setSelectionOverride(
                        i,
                        trackGroups,
                        DefaultTrackSelector.SelectionOverride(track.groupIndex, track.trackIndex)
                    )
                    (player.trackSelector as DefaultTrackSelector).setParameters(parameters)
                    Log.d("AudioTrackSelect", "Selected audio: ${track.label}")
                    break
                }
            }
        }
    }


    // Also runs on first composition, so a new player starts at the speed carried over in
    // lastSelectedSpeed.
    LaunchedEffect(selectedSpeed) {
        player.setPlaybackSpeed(selectedSpeed)
    }

    // Keyed on the shared language and on isVideoReady, so a run that found no mapped track info
    // gets another try once video renders. With no language picked and subtitles present, it only
    // picks one and returns; that state write starts the effect again to apply it. Example: keys
    // "en" and "ru" with languageCode "RU" give "ru", while with "tr" the first key in the map's
    // iteration order is used.
    LaunchedEffect(selectedSubtitleLanguage.value, isVideoReady) {
        if (selectedSubtitleLanguage.value == null && !subtitlesList.isNullOrEmpty()) {
            val defaultLang =
                subtitlesList.keys.firstOrNull { it.equals(languageCode, ignoreCase = true) }
                    ?: subtitlesList.keys.first()
            selectedSubtitleLanguage.value = defaultLang
            return@LaunchedEffect
        }

        val selector = player.trackSelector as DefaultTrackSelector
        val mappedTrackInfo = selector.currentMappedTrackInfo ?: return@LaunchedEffect
        val lang = selectedSubtitleLanguage.value
        val parameters = (player.trackSelector as DefaultTrackSelector).buildUponParameters()

        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                if (lang != null) {
                    var found = false
                    // Scans groups, then the tracks inside each group, and stops at the first
                    // format whose language equals lang ignoring case; a format with a null
                    // language never matches.
                    for (groupIndex in 0 until trackGroups.length) {
                        val group = trackGroups[groupIndex]
                        for (trackIndex in 0 until group.length) {
                            val format = group.getFormat(trackIndex)
                            if (format.language.equals(lang, ignoreCase = true)) {
                                parameters.setSelectionOverride(
                                    i,
                                    trackGroups,
                                    DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex)
                                )
                                (player.trackSelector as DefaultTrackSelector).setParameters(parameters)
                                found = true
                                break
                            }
                        }
                        if (found) break
                    }
                    // No track in lang: the first track of the first group is chosen instead, if
                    // the renderer has one.
                    if (!found && trackGroups.length > 0 && trackGroups[0].length > 0) {
                        parameters.setSelectionOverride(
                            i,
                            trackGroups,
                            DefaultTrackSelector.SelectionOverride(0, 0)
                        )
                        (player.trackSelector as DefaultTrackSelector).setParameters(parameters)
                    }
                } else {
                    // Reached only when no language is picked and subtitlesList is null or empty;
                    // the text renderer returns to automatic selection.
                    parameters.clearSelectionOverrides(i)
                    (player.trackSelector as DefaultTrackSelector).setParameters(parameters)
                }
                // Only the first text renderer is configured.
                break
            }
        }
    }

    // Restarts whenever activity, playing or rendering changes, and a restart cancels a running
    // delay. Example: paused at 0 s and resumed at 120 s, the coroutine is cancelled and nothing
    // is reported; left paused, the session ends at 300 s.
    LaunchedEffect(isActive, isPlaying, isVideoReady) {
        if (isActive && isVideoReady && !isPlaying) {
            delay(USER_PAUSE_TIMEOUT_MS)
            tracker.onPlaybackSessionEnd(PlaybackEndReason.UserPauseTimeout)
        }
    }

    // Reports onActivePlaybackStart each time playback begins on the active page, including every
    // resume after a pause, and when a page already playing becomes active.
    LaunchedEffect(isActive, isPlaying) {
        if (isActive) {
            if (isPlaying) {
                // Пользователь уже играет видео - триггерим onActivePlaybackStart
                tracker.onActivePlaybackStart(System.currentTimeMillis())
            }
        }
    }
    // автоплей: если плеер готов — сразу играем, если нет — ждём onPlaybackStateChanged
    LaunchedEffect(isActive, player) {
        tracker.setPreload(!isActive)
        Log.d("PlayerDrawDebug", "isActive = $isActive для $url")
        if (isActive) {
            player.volume = 1f
            if (player.playbackState != Player.STATE_READY) {
                shouldPlayAfterReady = true
                Log.d(
                    "PlayerPlayerDebug",
                    "[$url] shouldPlayAfterReady = true withState=${player.playbackState}"
                )
                player.prepare()
            } else {
                shouldPlayAfterReady = true
                Log.d(
                    "PlayerPlayerDebug",
                    "[$url] shouldPlayAfterReady = true withState=${player.playbackState}"
                )
                // An active page always starts from 0, even if the pooled player was played
                // before.
                player.seekTo(0)
                qualities = getAvailableVideoQualities(trackSelector)
                audioTracks = getAvailableAudioTracks(context, trackSelector)
                playIfLifecycleAllow(lifecycleOwner, player)
            }
        } else {
            Log.d("PlayerPlayerDebug", "[$url] shouldPlayAfterReady = false")
            shouldPlayAfterReady = false
            player.pause()
        }
    }

    // слушаем события видео
    DisposableEffect(player) {
        // Attached to the current player and removed when the player changes or the composable
        // leaves. Its callbacks write the Compose state that feeds the controls and the effects
        // above.
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                Log.d("PlayerPlayerDebug", "[$url] state changed: $state (shouldPlay=$shouldPlayAfterReady)")
                when (state) {
                    Player.STATE_READY -> {
                        isReady = true
                        // Each READY refreshes the rendition list and picks a quality again. It
                        // takes the remembered height if some rendition has it, else the first
                        // entry, which is the tallest because the list is sorted by height
                        // descending. Example: heights 1080, 720 and 480 with 720 remembered pick
                        // 720; with nothing remembered, 1080.
                        val availableQualities = getAvailableVideoQualities(trackSelector)

                        qualities = availableQualities

                        if (availableQualities.isNotEmpty()) {
                            val preferredQuality = availableQualities.firstOrNull {
                                it.height == lastSelectedQualityHeight
                            } ?: availableQualities.firstOrNull()

                            // Setting currentQuality also reruns the quality effect; the override
                            // is additionally applied right here, on the first video renderer
                            // only.
                            currentQuality = preferredQuality
                            val selector = trackSelector

                            val parameters = selector.buildUponParameters()
                            val mappedTrackInfo = selector.currentMappedTrackInfo
                            if (mappedTrackInfo != null) {
                                for (i in 0 until mappedTrackInfo.rendererCount) {
                                    if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                                        val trackGroups = mappedTrackInfo.getTrackGroups(i)
                                        preferredQuality?.let {
                                            if (it.groupIndex < trackGroups.length) {
                                                parameters.setSelectionOverride(
                                                    i,
                                                    trackGroups,
                                                    DefaultTrackSelector.SelectionOverride(it.groupIndex, it.trackIndex)
                                                )
                                                selector.setParameters(parameters)
                                            }
                                        }
                                        break
                                    }
                                }
                            }
                        }


                        // Вызываем вспомогательные эффекты только если это активное видео
                        if (shouldPlayAfterReady) {
                            // Cleared before play, so a later READY, for example after
                            // rebuffering, doesn't call play again for this activation.
                            shouldPlayAfterReady = false
                            playIfLifecycleAllow(lifecycleOwner, player)
                        }
                        // onFullscreen receives false on every READY and true on every BUFFERING.
                        onFullscreen(false)
                    }

                    Player.STATE_BUFFERING -> {
                        onFullscreen(true)
                    }

                    // On end the ready flags are cleared. With keepPlaying false the player is
                    // rewound and paused and Ended is sent; with keepPlaying true only Stopped is
                    // sent and the position is left at the end.
                    Player.STATE_ENDED -> {
                        isReady = false
                        shouldPlayAfterReady = false
                        if (!keepPlaying) {
                            // сбрасываем на начало и ставим на паузу
                            player.seekTo(0)
                            player.pause()
                            onEvent(PlayerEvent.Ended)
                        } else {
                            onEvent(PlayerEvent.Stopped)
                        }
                    }

                    Player.STATE_IDLE -> {
                        // ничего не делаем — ждём, пока пул вызовет prepare()
                    }
                }
            }

            // The only writer of isPlaying, which keys the pause timeout and active-start effects.
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
            }
            override fun onSurfaceSizeChanged(width: Int, height: Int) {
                Log.d("PlayerPlayerDebug", "Rendered video height: $height")
                // A height of 0 leaves isVideoReady unchanged.
                if (height > 0) {
                    isVideoReady = true
                }
            }
            override fun onCues(cueList: CueGroup) {
                currentCues = cueList.cues
            }

            // The error is kept for the controls and sent as an Error event. stop() leaves the
            // player idle, and this composable calls prepare() again only when the activation
            // effect reruns with isActive true.
            override fun onPlayerError(error: PlaybackException) {
                playbackError = error
                onEvent(PlayerEvent.Error(error))
                player.stop()
            }

            // Every track change rebuilds the audio list. If an audio language was remembered, the
            // first track whose language matches it ignoring case is selected, which reruns the
            // audio effect; with no match the current selection is kept.
            override fun onTracksChanged(tracks: Tracks) {
                audioTracks = getAvailableAudioTracks(context, trackSelector)

                val preferred = lastSelectedAudioLanguage
                if (preferred != null) {
                    val preferredTrack = audioTracks.firstOrNull {
                        it.language.equals(preferred, ignoreCase = true)
                    }
                    if (preferredTrack != null) {
                        currentAudioTrack = preferredTrack
                    } else {
                        Log.d("AudioDebug", "Preferred language '$preferred' not found in available tracks")
                    }
                }
            }
        }

        // Attach listener
        Log.d("PlayerPlayerDebug", "[$url] add listener")
        player.addListener(listener)

        onDispose {
            player.removeListener(listener)
        }
    }

    // Set on every ON_STOP of an active page, whether or not the player was playing, and cleared
    // by the next ON_START after the auto-resume is reported.
    var wasPlayingBeforePause by remember { mutableStateOf(false) }

    // тут управляем паузой/возвратом в фон
    DisposableEffect(lifecycleOwner, isActive, player) {
        // Keyed on isActive, so the observer is replaced whenever activity changes and the
        // isActive it checks is the current one.
        val ownerLifecycle = lifecycleOwner.lifecycle

        val observer = LifecycleEventObserver { _, event ->
            if (!isActive) return@LifecycleEventObserver
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    player.pause()
                    wasPlayingBeforePause = true
                }

                Lifecycle.Event.ON_START -> {
                    if (wasPlayingBeforePause) {
                        tracker.onAutoResumeAfterBackground(System.currentTimeMillis())
                        wasPlayingBeforePause = false
                    }
                    // While the page waits for READY, starting is left to the READY handler.
                    if (shouldPlayAfterReady) return@LifecycleEventObserver
                    playIfLifecycleAllow(lifecycleOwner, player)
                }

                else -> Unit
            }
        }

        // addObserver replays lifecycle events up to the owner's current state, so registering
        // while the screen is started delivers ON_START to this observer at once.
        ownerLifecycle.addObserver(observer)
        onDispose { ownerLifecycle.removeObserver(observer) }
    }

    // привязка к жизненному циклу приложения
    DisposableEffect(processLifecycleOwner, isActive) {
        val ownerLifecycle = processLifecycleOwner.lifecycle

        // Process ON_STOP comes when the whole app goes to the background; only an active page's
        // tracker ends its session then. The isActive key keeps the checked value current.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    if (isActive) {
                        tracker.onPlaybackSessionEnd(PlaybackEndReason.AppBackground)
                    }
                }

                else -> Unit
            }
        }

        ownerLifecycle.addObserver(observer)
        onDispose { ownerLifecycle.removeObserver(observer) }
    }

    // отслеживаем изменения сети
    DisposableEffect(Unit) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Loss of the default network ends this tracker's session whether or not the page is
            // active.
            override fun onLost(network: Network) {
                tracker.onPlaybackSessionEnd(PlaybackEndReason.NetworkLost)
            }
        }
        if (connectivityManager != null) {
            try {
                connectivityManager.registerDefaultNetworkCallback(callback)
            } catch (e: Throwable) {
                // без отслеживания сети плеер продолжает работать
            }
        }

        onDispose {
            try {
                connectivityManager?.unregisterNetworkCallback(callback)
            } catch (e: Throwable) {
                // колбэк мог быть не зарегистрирован
            }
        }
    }
    // поллинг позиции и длительности (чтобы совпадало с перемоткой)
    LaunchedEffect(isActive, player) {
        // isActive here is the composable parameter, fixed for this coroutine. The loop runs until
        // a key change or leaving composition cancels the effect, and not at all when the page is
        // inactive. At 500 ms per pass, position and duration update twice a second.
        while (isActive) {
            positionMs = player.currentPosition
            // duration is C.TIME_UNSET until the player knows it, and it is passed to the controls
            // unchanged.
            durationMs = player.duration
            delay(500)
        }
    }

    // Whole second of the last seek, null before the first one; only onSeek uses it.
    val lastSeekSeconds = remember { mutableStateOf<Long?>(null) }

    // Seeks are dropped when they fall in the same whole second as the last one while playback is
    // still in that second. For example, 12
    // 300 ms and then 12 900 ms both give 12, so only the first seek happens.
    val onSeek: (Long) -> Unit = { posMs ->
        val newSec = posMs / 1000
        if (lastSeekSeconds.value == null || lastSeekSeconds.value != newSec ||
            player.currentPosition / 1000 != newSec
        ) {
            lastSeekSeconds.value = newSec
            player.seekTo(posMs)
        }
    }
    // A tap on play is reported to the tracker before the lifecycle check, so it is counted even
    // when play() is then refused.
    val onPlayPauseToggle: () -> Unit = {
        if (player.isPlaying) {
            player.pause()
        } else {
            tracker.onPlayTap(System.currentTimeMillis())
            playIfLifecycleAllow(lifecycleOwner, player)
        }
    }
    // Choosing auto (null) also forgets the remembered height. With nothing remembered, the READY
    // handler picks the first entry, which is the tallest rendition.
    val onQualityChange: (VideoQuality?) -> Unit = {
        currentQuality = it
        lastSelectedQualityHeight = it?.height
    }
    // lastSelectedSpeed carries the choice to players composed later; the selectedSpeed change
    // also reruns the speed effect.
    val onSpeedChange: (Float) -> Unit = {
        selectedSpeed = it
        lastSelectedSpeed = it
        player.setPlaybackSpeed(it)
    }
    // Flips the shared flag and disables or re-enables text tracks on this player's selector.
    val onToggleSubtitles: () -> Unit = {
        areSubtitlesEnabled.value = !areSubtitlesEnabled.value
        val params = trackSelector.buildUponParameters()
        params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !areSubtitlesEnabled.value)
        trackSelector.setParameters(params)
    }
    // Null returns audio to automatic selection and forgets the remembered language, so
    // onTracksChanged in later players selects nothing.
    val onSelectAudioTrack: (AudioTrack?) -> Unit = {
        currentAudioTrack = it
        lastSelectedAudioLanguage = it?.language
    }

    // The controls get isVideoReady as isReady and lastSelectedSpeed as the current speed. That
    // plain variable is written together with selectedSpeed, whose change is what recomposes this
    // call.
    playerControls(
        player,
        isVideoReady,
        isPlaying,
        positionMs,
        durationMs,
        qualities,
        lastSelectedSpeed,
        currentQuality,
        onSeek,
        onPlayPauseToggle,
        onQualityChange,
        onSpeedChange,
        onToggleSubtitles,
        currentCues,
        playbackError,
        audioTracks,
        currentAudioTrack,
        onSelectAudioTrack,
    )
}

// общий метод для проверки lifecycle перед проигрыванием
internal fun playIfLifecycleAllow(
    lifecycleOwner: LifecycleOwner,
    player: ExoPlayer
) {
    // Plays only when the owner is STARTED or RESUMED. Otherwise nothing happens and nothing is
    // queued; the ON_START observers call this again when the screen returns.
    val state = lifecycleOwner.lifecycle.currentState
    if (state.isAtLeast(Lifecycle.State.STARTED)) {
        player.play()
    }
}

/**
 * Lists every video track with a positive width and height from all video renderers; the group and
 * track indexes refer to that renderer's own groups. The label is built from the width, so
 * 1920×1080 gives "1920p". The list is empty until the selector has mapped track info.
 */
fun getAvailableVideoQualities(trackSelector: DefaultTrackSelector): List<VideoQuality> {
    val qualities = mutableListOf<VideoQuality>()
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return emptyList()

    for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
        if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until trackGroups.length) {
                val trackGroup = trackGroups[groupIndex]
                for (trackIndex in 0 until trackGroup.length) {
                    val format = trackGroup.getFormat(trackIndex)
                    if (format.height > 0 && format.width > 0) {
                        qualities.add(
                            VideoQuality(
                                height = format.height,
                                width = format.width,
                                bitrate = format.bitrate,
                                label = "${format.width}p",
                                groupIndex = groupIndex,
                                trackIndex = trackIndex
                            )
                        )
                    }
                }
            }
        }
    }

    // Duplicates by label are dropped before sorting, so of two 1280×720 tracks at different
    // bitrates only the one found first stays. The result is ordered tallest first.
    return qualities
        .distinctBy { it.label }
        .sortedByDescending { it.height }
}

/**
 * Returns the width of the first track with a positive width in the current selection of a video
 * renderer, as plain digits such as "1280" without the "p" of the labels. It returns null when
 * nothing is mapped or selected.
 */
fun getCurrentVideoQuality(
    player: ExoPlayer,
    trackSelector: DefaultTrackSelector
): String? {
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return null

    for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
        if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
            val selection = player.currentTrackSelections.get(rendererIndex)
            if (selection != null) {
                for (trackIndex in 0 until selection.length()) {
                    val format = selection.getFormat(trackIndex)
                    if (format.width > 0) {
                        return "${format.width}"
                    }
                }
            }
        }
    }

    return null
}

/**
 * Lists every track of every audio renderer with a display label: the resource text for a listed
 * code, else the format's label, else its language code, else "Unknown". Example: "en" gives the
 * text of language_english, and "de" with no label gives "de".
 */
fun getAvailableAudioTracks(
    context: Context,
    trackSelector: DefaultTrackSelector
): List<AudioTrack> {
    val result = mutableListOf<AudioTrack>()
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return emptyList()

    for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
        if (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until trackGroups.length) {
                val group = trackGroups[groupIndex]
                for (trackIndex in 0 until group.length) {
                    val format = group.getFormat(trackIndex)
                    val resId = audioLanguageResources[format.language]
                    val langLabel = resId?.let { context.getString(it) }
                        ?: format.label
                        ?: format.language
                        ?: "Unknown"
                    result.add(
                        AudioTrack(
                            label = langLabel,
                            language = format.language,
                            groupIndex = groupIndex,
                            trackIndex = trackIndex
                        )
                    )
                }
            }
        }
    }
    // Tracks with the same label collapse to the first one found, so two English tracks at
    // different bitrates appear once, with the first track's indexes.
    return result.distinctBy { it.label }
}

/**
 * What an episode player's controls can read and do: the playback state, the renditions, audio
 * tracks and speed, and the player's commands.
 */
class VideoPlayerControlsScope(
    val player: ExoPlayer,
    val isPlaying: Boolean,
    val isReady: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val qualities: List<VideoQuality>,
    val selectedQuality: VideoQuality?,
    val audioTracks: List<AudioTrack>,
    val selectedAudioTrack: AudioTrack?,
    val speed: Float,
    val cues: List<Cue>,
    val playerError: PlaybackException?,
    val onQualitySelected: (VideoQuality?) -> Unit,
    val onAudioTrackSelected: (AudioTrack) -> Unit,
    val onSpeedSelected: (Float) -> Unit,
    val onSubtitleSelected: (Pair<String, String>) -> Unit,
    val onToggleSubtitles: () -> Unit,
    val onPlayPauseToggle: () -> Unit,
    val onSeek: (Long) -> Unit,
)

/**
 * The episode player: one pooled player per stream, which plays only while [isPlaying] (the page
 * in sight) and preloads otherwise. [VideoPlayerListener] follows its states (start of watch,
 * renditions, retries, end), and leaving composition reports the watch's end and gives the player
 * back to the pool ([PlayerDisposeResult]). [isCacheEnabled] tells whether the episode may be
 * watched: errors of an episode that may not are not retried.
 */
@Composable
fun VideoPlayer(
    url: String,
    titleId: Int,
    language: String,
    subtitleUrl: String?,
    subtitlesList: Map<String, String>?,
    isPlaying: Boolean,
    isCacheEnabled: Boolean,
    playerPool: PlayerPool,
    playerTrackerFactory: PlayerTrackerFactory,
    serialId: Int,
    videoId: Int,
    playerVariant: PlayerVariant,
    onPlayNextEpisode: () -> Unit,
    onPlayerEvent: (PlayerEvent) -> Unit,
    onBufferingStateChanged: (Boolean) -> Unit,
    controls: @Composable VideoPlayerControlsScope.() -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    /**
     * Lets observers that are registered once read the current isPlaying without being registered
     * again.
     */
    val isActiveState = rememberUpdatedState(isPlaying)
    /**
     * Callbacks are read through updated state, so the lambdas handed to the once-remembered
     * listener and dispose result always call the latest callbacks.
     */
    val onEvent = rememberUpdatedState(onPlayerEvent)
    val onNext = rememberUpdatedState(onPlayNextEpisode)
    val tracker = remember {
        playerTrackerFactory.create(RUMEventListener(KinolentaAnalytics::reportEvent)).apply {
            startSession(playerVariant, serialId.toString(), videoId.toString(), url, System.currentTimeMillis())
        }
    }
    val player = remember(url) { playerPool.getOrCreate(url, videoId, subtitleUrl, language, subtitlesList, tracker) }
    val trackSelector = player.trackSelector as DefaultTrackSelector
    /**
     * These MutableState holders are read here to build the controls scope, and the same objects
     * are handed to VideoPlayerListener and PlayerDisposeResult.
     */
    val qualities = remember { mutableStateOf<List<VideoQuality>>(emptyList()) }
    val selectedQuality = remember { mutableStateOf<VideoQuality?>(null) }
    val audioTracks = remember { mutableStateOf<List<AudioTrack>>(emptyList()) }
    val selectedAudioTrack = remember { mutableStateOf<AudioTrack?>(null) }
    val selectedSpeed = remember { mutableStateOf(lastSelectedSpeed) }
    val playerReady = remember { mutableStateOf(false) }
    val shouldPlayAfterReady = remember { mutableStateOf(false) }
    val videoReady = remember { mutableStateOf(false) }
    val startWatchSent = remember { mutableStateOf(false) }
    val playerError = remember { mutableStateOf<PlaybackException?>(null) }
    val playing = remember { mutableStateOf(false) }
    val cues = remember { mutableStateOf<List<Cue>>(emptyList()) }
    var positionMs by remember { mutableStateOf(0L) }
    var durationMs by remember { mutableStateOf(0L) }
    /**
     * Turns readiness into buffering: ready true reports buffering false.
     */
    val onReadyChanged: (Boolean) -> Unit = { ready -> onBufferingStateChanged(!ready) }
    /**
     * Remembered without keys, so it holds the values passed at first composition, including that
     * moment's isPlaying, isCacheEnabled and onReadyChanged; only events and next-episode requests
     * go through the updated-state holders.
     */
    val listener = remember {
        VideoPlayerListener(
            onReadyChanged, url, kotlin.jvm.internal.Ref.IntRef(), qualities, trackSelector, audioTracks, context,
            true, selectedQuality, { onEvent.value(it) }, selectedAudioTrack, language, tracker, { onNext.value() },
            isPlaying, player, playerReady, shouldPlayAfterReady, videoReady, startWatchSent, lifecycleOwner,
            isCacheEnabled, 3, playerError, playing, cues,
        )
    }

    /**
     * Keyed on Unit, so the listener is added once for this composable's lifetime. The
     * PlayerDisposeResult built here is the effect's result, which Compose disposes on leaving
     * composition.
     */
    DisposableEffect(Unit) {
        player.addListener(listener)
        PlayerDisposeResult(
            onReadyChanged, player, trackSelector, { onEvent.value(it) }, selectedSpeed, tracker, isActiveState,
            listener, url, playerPool, videoId, playerReady,
        )
    }

    // In sight: play, now if the preloaded player is ready (its READY went by), else once it is.
    LaunchedEffect(isPlaying) {
        // Preload reporting follows visibility on every change, including first composition.
        tracker.setPreload(!isPlaying)
        if (isPlaying) {
            player.volume = 1f
            shouldPlayAfterReady.value = true
            when (player.playbackState) {
                // An IDLE player is prepared, and BUFFERING or ENDED get no call here.
                Player.STATE_READY -> listener.onPlaybackStateChanged(Player.STATE_READY)
                Player.STATE_IDLE -> player.prepare()
                else -> Unit
            }
        } else {
            shouldPlayAfterReady.value = false
            player.pause()
        }
    }

    /**
     * Reports active start whenever the active page starts or resumes playing.
     */
    LaunchedEffect(isPlaying, playing.value) {
        if (isPlaying && playing.value) tracker.onActivePlaybackStart(System.currentTimeMillis())
    }

    /**
     * Same 300 000 ms pause timeout as in the first overload; any change of the three keys cancels
     * a pending delay.
     */
    LaunchedEffect(isPlaying, playing.value, videoReady.value) {
        if (isPlaying && videoReady.value && !playing.value) {
            delay(USER_PAUSE_TIMEOUT_MS)
            tracker.onPlaybackSessionEnd(PlaybackEndReason.UserPauseTimeout)
        }
    }

    /**
     * Also keyed on videoReady, so a choice made before tracks were mapped is applied once video
     * renders. A null selection passes a null group, which clears the override; its track index of
     * 0 is then unused.
     */
    LaunchedEffect(selectedQuality.value, videoReady.value) {
        trackSelector.override(C.TRACK_TYPE_VIDEO, selectedQuality.value?.groupIndex, selectedQuality.value?.trackIndex ?: 0)
    }
    LaunchedEffect(selectedAudioTrack.value, videoReady.value) {
        trackSelector.override(C.TRACK_TYPE_AUDIO, selectedAudioTrack.value?.groupIndex, selectedAudioTrack.value?.trackIndex ?: 0)
    }
    /**
     * Sets a preferred text language, falling back to the language parameter, and lets the
     * selector pick the track. Example: nothing selected and language "ru" make "ru" preferred.
     * The shared enabled flag is applied in the same update.
     */
    LaunchedEffect(selectedSubtitleLanguage.value, areSubtitlesEnabled.value) {
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredTextLanguage(selectedSubtitleLanguage.value ?: language)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !areSubtitlesEnabled.value)
        )
    }

    /**
     * Keyed only on the owner: the observer reads isActiveState, so it stays registered across
     * visibility changes. wasPlayingBeforeStop lives in the observer's closure and records whether
     * the player was actually playing at ON_STOP.
     */
    DisposableEffect(lifecycleOwner) {
        var wasPlayingBeforeStop = false
        val observer = LifecycleEventObserver { _, event ->
            if (!isActiveState.value) return@LifecycleEventObserver
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    wasPlayingBeforeStop = player.isPlaying
                    player.pause()
                }
                Lifecycle.Event.ON_START -> {
                    if (wasPlayingBeforeStop) tracker.onAutoResumeAfterBackground(System.currentTimeMillis())
                    // While waiting for READY, starting is left to the READY handling.
                    if (!shouldPlayAfterReady.value) playIfLifecycleAllow(lifecycleOwner, player)
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's result, built from the owner and the observer.
        LifecycleObserverDisposeResult(lifecycleOwner, observer)
    }

    DisposableEffect(Unit) {
        val processOwner = ProcessLifecycleOwner.get()
        // Process ON_STOP, when the whole app goes to the background, ends the session only for
        // the page active at that moment.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && isActiveState.value) tracker.onPlaybackSessionEnd(PlaybackEndReason.AppBackground)
        }
        processOwner.lifecycle.addObserver(observer)
        ProcessLifecycleDisposeResult(processOwner, observer)
    }

    DisposableEffect(Unit) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val callback = PlaybackNetworkCallback(tracker)
        // runCatching swallows a failed registration, and playback goes on without network
        // tracking.
        runCatching { connectivityManager?.registerDefaultNetworkCallback(callback) }
        NetworkCallbackDisposeResult(connectivityManager, callback)
    }

    LaunchedEffect(isPlaying) {
        // Same 500 ms polling as the first overload, running only while this page is in sight.
        while (isPlaying) {
            positionMs = player.currentPosition
            durationMs = player.duration
            delay(500)
        }
    }

    /**
     * A new scope is built on every recomposition, and controls runs with it as receiver. isReady
     * is videoReady and speed is the selectedSpeed state. Toggling subtitles only flips the shared
     * flag, which the subtitle effect applies. onSeek here seeks on every call.
     * onAudioTrackSelected takes a non-null track, so it always stores a language.
     */
    VideoPlayerControlsScope(
        player = player,
        isPlaying = playing.value,
        isReady = videoReady.value,
        positionMs = positionMs,
        durationMs = durationMs,
        qualities = qualities.value,
        selectedQuality = selectedQuality.value,
        audioTracks = audioTracks.value,
        selectedAudioTrack = selectedAudioTrack.value,
        speed = selectedSpeed.value,
        cues = cues.value,
        playerError = playerError.value,
        onQualitySelected = {
            selectedQuality.value = it
            lastSelectedQualityHeight = it?.height
        },
        onAudioTrackSelected = {
            selectedAudioTrack.value = it
            lastSelectedAudioLanguage = it.language
        },
        onSpeedSelected = {
            selectedSpeed.value = it
            lastSelectedSpeed = it
            player.setPlaybackSpeed(it)
        },
        onSubtitleSelected = { (code, _) -> selectedSubtitleLanguage.value = code },
        onToggleSubtitles = { areSubtitlesEnabled.value = !areSubtitlesEnabled.value },
        onPlayPauseToggle = {
            if (player.isPlaying) {
                player.pause()
            } else {
                tracker.onPlayTap(System.currentTimeMillis())
                playIfLifecycleAllow(lifecycleOwner, player)
            }
        },
        onSeek = { player.seekTo(it) },
    ).controls()
}

/** Overrides the selection of a track type with one track, or clears it (null group: automatic). */
private fun DefaultTrackSelector.override(trackType: Int, groupIndex: Int?, trackIndex: Int) {
    // Returns without change until tracks are mapped.
    val info = currentMappedTrackInfo ?: return
    val parameters = buildUponParameters()
    for (i in 0 until info.rendererCount) {
        // Only the first renderer of the requested type is configured, and the method returns
        // after it.
        if (info.getRendererType(i) != trackType) continue
        val groups = info.getTrackGroups(i)
        if (groupIndex == null) {
            parameters.clearSelectionOverrides(i)
        } else if (groupIndex < groups.length) {
            parameters.setSelectionOverride(i, groups, DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex))
        }
        // Written back even when nothing changed.
        setParameters(parameters)
        return
    }
}
