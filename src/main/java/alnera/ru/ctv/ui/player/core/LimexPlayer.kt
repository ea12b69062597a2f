/*
 * Builds and drives a single ExoPlayer for live and DRM streams, optionally routing segment and
 * manifest loads through a TeleportApi peer-delivery layer. initPlayer picks a data source factory
 * (TeleportApi, DRM or plain OkHttp), builds a DASH or HLS media source and a MediaItem with an
 * optional live target offset, then prepares the player paused. trySetPlayWhenReady, the two
 * main-thread handlers and liveEdgeRefreshRunnable share the player fields and the isSeeking flag,
 * keeping a paused live stream near its live edge or stopping it after a delay.
 * TeleportFallbackHelper is told about channel changes, missing WebView and behind-live-window
 * errors, and decides whether TeleportApi may be used.
 */
package alnera.ru.ctv.ui.player.core

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.dorsaren.core.SegmentQuality
import com.dorsaren.core.SegmentType
import com.dorsaren.core.TeleportApi
import com.dorsaren.core.TeleportConfiguration
import java.io.IOException
import java.time.Instant
import alnera.ru.common.data.utils.Utils
import alnera.ru.common.domain.utils.getDomainIp
import alnera.ru.common.domain.utils.getHost
import alnera.ru.ctv.VideoPlayer.Players.DataSourceFactory
import alnera.ru.domain.models.config.TeleportData
import alnera.ru.domain.utils.LogD
import okhttp3.OkHttpClient
import tv.alnera.limemetrica.LimeMetrica
import tv.alnera.limemetrica.base.ConnectPoint

/**
 * Process-wide singleton obtained through getInstance; it is the AbstractPlayer seen by callers
 * and also listens to its own ExoPlayer for seek discontinuities and errors.
 */
@SuppressLint("UnsafeOptInUsageError")
internal class LimexPlayer private constructor(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val tvMode: Boolean
) : AbstractPlayer, Player.Listener {

    /**
     * Replaced on every initPlayer that does not return early, and set to null only by release().
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Non-null only while the TeleportApi path is active; onPlayerError and buffering() use its
     * presence to know that TeleportApi is in use.
     */
    private var teleportApi: TeleportApi? = null
    /**
     * Starts empty, so the first initPlayer never takes the early return; it is also the source
     * host for the fallback helper and metrics.
     */
    private var currentUrl = ""
    /**
     * Captures from the first "/streaming/" to the end of the path, e.g.
     * "/x/streaming/ch1/index.m3u8" gives "/streaming/ch1/index.m3u8".
     */
    private val regexTeleport = Regex("(/streaming/.+)")
    /**
     * Holds only the most recent external listener so release() can detach it.
     */
    private var listener: Player.Listener? = null
    /**
     * Kept from the last initPlayer so onPlayerError can read errorFallbackEnabled and pass the
     * data to the fallback helper.
     */
    private var lastTeleportData: TeleportData? = null
    private var currentChannelId = ""
    /**
     * Shared for the whole lifetime of the singleton, so its per-channel decisions carry over
     * between initPlayer calls.
     */
    private val teleportFallback = TeleportFallbackHelper(context, tvMode)

    /**
     * Turns a Player.STATE_* constant into a log label; unknown values keep their number, e.g. 7
     * becomes "UNKNOWN(7)".
     */
    private fun playbackStateName(state: Int): String = when (state) {
        Player.STATE_IDLE -> "IDLE"
        Player.STATE_BUFFERING -> "BUFFERING"
        Player.STATE_READY -> "READY"
        Player.STATE_ENDED -> "ENDED"
        else -> "UNKNOWN($state)"
    }

    // Extra AnalyticsListener that logs loading events, tracks, playback state and errors.
    private val loadDebugAnalyticsListener = object : AnalyticsListener {
        // Every override here only writes to the log under the "PlayerLoaderDebug" tag and never
        // changes playback.
        override fun onLoadStarted(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData
        ) {
            LogD.d(
                "PlayerLoaderDebug",
                "onLoadStarted dataType=${mediaLoadData.dataType} " +
                    "trackType=${mediaLoadData.trackType} " +
                    "uri=${loadEventInfo.uri} " +
                    "format=${mediaLoadData.trackFormat}"
            )
        }

        override fun onLoadCompleted(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData
        ) {
            LogD.d(
                "PlayerLoaderDebug",
                "onLoadCompleted dataType=${mediaLoadData.dataType} " +
                    "uri=${loadEventInfo.uri} " +
                    "bytesLoaded=${loadEventInfo.bytesLoaded} " +
                    "loadDurationMs=${loadEventInfo.loadDurationMs}"
            )
        }

        override fun onLoadCanceled(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData
        ) {
            LogD.d(
                "PlayerLoaderDebug",
                "onLoadCanceled dataType=${mediaLoadData.dataType} " +
                    "uri=${loadEventInfo.uri}"
            )
        }

        // wasCanceled tells whether ExoPlayer gave up on the load or will retry it; both cases are
        // only logged.
        override fun onLoadError(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            LogD.e(
                "PlayerLoaderDebug",
                "onLoadError dataType=${mediaLoadData.dataType} " +
                    "uri=${loadEventInfo.uri} " +
                    "wasCanceled=$wasCanceled " +
                    "error=${error.javaClass.simpleName}: ${error.message}"
            )
        }

        override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
            LogD.d("PlayerLoaderDebug", "onIsLoadingChanged isLoading=$isLoading")
        }

        override fun onDownstreamFormatChanged(
            eventTime: AnalyticsListener.EventTime,
            mediaLoadData: MediaLoadData
        ) {
            LogD.d(
                "PlayerLoaderDebug",
                "onDownstreamFormatChanged trackType=${mediaLoadData.trackType} " +
                    "format=${mediaLoadData.trackFormat}"
            )
        }

        // types lists each group as (track type, selected) pairs, so an audio+video stream with
        // both selected shows two true entries.
        override fun onTracksChanged(
            eventTime: AnalyticsListener.EventTime,
            tracks: Tracks
        ) {
            LogD.d(
                "PlayerLoaderDebug",
                "onTracksChanged groupsCount=${tracks.groups.size} " +
                    "selectedGroups=${tracks.groups.count { it.isSelected }} " +
                    "types=${tracks.groups.map { it.type to it.isSelected }}"
            )
        }

        override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
            LogD.d("PlayerLoaderDebug", "AnalyticsListener onPlaybackStateChanged state=${playbackStateName(state)}")
        }

        override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
            LogD.e(
                "PlayerLoaderDebug",
                "AnalyticsListener onPlayerError errorCode=${error.errorCode} " +
                    "cause=${error.cause?.javaClass?.simpleName}: ${error.cause?.message}"
            )
        }
    }

    /**
     * Carries only the delayed 30 s stop posted on a click pause, so starting playback can cancel
     * it with removeCallbacksAndMessages(null).
     */
    private val playerStopHandler = Handler(Looper.getMainLooper())
    /**
     * Runs liveEdgeRefreshRunnable on the main thread, which is also the thread that touches
     * exoPlayer in trySetPlayWhenReady.
     */
    private val liveEdgeRefreshHandler = Handler(Looper.getMainLooper())
    /**
     * Set just before the runnable seeks and cleared in onPositionDiscontinuity, so no second seek
     * is issued while one is still in progress.
     */
    private var isSeeking = false
    /** Текущий targetOffset live-конфигурации; от него считается порог в liveEdgeRefreshRunnable. */
    private var currentTargetOffsetMs: Long? = null

    /**
     * Result of resolveTeleportSettings; null there means the plain or DRM data source is used
     * instead of TeleportApi.
     */
    private data class TeleportSettings(
        val apiKey: String,
        /** Смещение от live-края; задаётся только при известной длине фрагмента. */
        val targetOffsetMs: Long? = null,
        val downloadOnly: Boolean = false
    )

    /**
     * The instance lives in a static field, so it outlives any Activity; getInstance stores the
     * application context for that reason.
     */
    companion object {

        private var player: LimexPlayer? = null

        /**
         * Both the polling period of liveEdgeRefreshRunnable and the tolerance added to the target
         * offset.
         */
        private const val LIVE_EDGE_REFRESH_INTERVAL_MS = 1000L

        /**
         * Only the first call creates the instance; later calls return it and ignore their
         * okHttpClient and tvMode arguments.
         */
        @JvmStatic
        fun getInstance(context: Context, okHttpClient: OkHttpClient, tvMode: Boolean): LimexPlayer {
            return player ?: let {
                val applicationContext = context.applicationContext
                player = LimexPlayer(applicationContext, okHttpClient, tvMode)
                player!!
            }
        }

        /** Начальный offset от конца live (ms) по длине фрагмента. Кладётся в LiveConfiguration MediaItem. */
        private val TARGET_OFFSET_BY_FRAGMENT_DURATION_MS = mapOf(
            3 to 15_000L,
            6 to 24_000L,
        )
    }

    // Пока плеер на паузе в готовом live-потоке, возвращает его к live-краю, если отставание превысило порог.
    private val liveEdgeRefreshRunnable: Runnable = object : Runnable {
        // Reposts itself after every run, so it keeps polling once a second until one of the
        // removeCallbacks calls cancels it, whatever the player state.
        override fun run() {
            exoPlayer?.let { player ->
                if (!player.playWhenReady &&
                    player.playbackState == Player.STATE_READY &&
                    player.isCurrentMediaItemLive &&
                    !isSeeking
                ) {
                    // Example: with a 15000 ms target offset the threshold is 16000 ms, so a
                    // paused offset of 17000 ms triggers a jump while 15500 ms does not.
                    val offsetMs = player.currentLiveOffset
                    // With no known target offset the threshold drops to 1000 ms behind live.
                    val targetOffset = currentTargetOffsetMs ?: 0L
                    val threshold = targetOffset + LIVE_EDGE_REFRESH_INTERVAL_MS
                    LogD.e("OnPlayerStateChanged", "offsetMs: ${offsetMs}ms " +
                        "behind live, threshold: ${threshold}ms, " +
                        "currentTargetOffsetMs=$currentTargetOffsetMs"+
                        ", LIVE_EDGE_REFRESH_INTERVAL_MS=$LIVE_EDGE_REFRESH_INTERVAL_MS")
                    if (offsetMs > threshold) {
                        isSeeking = true
                        // Seeks to the live default position, which honours the MediaItem target
                        // offset when one was set; playWhenReady stays false, so the player
                        // remains paused.
                        player.seekToDefaultPosition()
                    }
                }
            }
            liveEdgeRefreshHandler.postDelayed(this, LIVE_EDGE_REFRESH_INTERVAL_MS)
        }
    }

    /**
     * ExoPlayer.Builder creates a DefaultTrackSelector by default, which this cast relies on; it
     * returns null when no player exists.
     */
    override fun getExoPlayerTrackSelector(): DefaultTrackSelector? {
        return exoPlayer?.trackSelector as DefaultTrackSelector?
    }

    /**
     * fragmentDurationSeconds arrives untyped and is normalised by parseFragmentDurationSeconds,
     * so Number and numeric String values both work.
     */
    override fun initPlayer(
        context: Context,
        url: String,
        channelId: String,
        isDrm: Boolean,
        keyServer: String,
        teleportData: TeleportData,
        fragmentDurationSeconds: Any?,
        isArchive: Boolean
    ) {
        LogD.d(
            "PlayerLoaderDebug",
            "initPlayer() called url=$url isDrm=$isDrm isArchive=$isArchive " +
                "fragmentDurationSeconds=$fragmentDurationSeconds teleportEnabled=${teleportData.teleportEnabled} " +
                "currentUrl==url:${currentUrl == url} playerIsNull:${exoPlayer == null}"
        )
        // Calling again for the same URL with a live player is a no-op, so the current buffer and
        // position are kept.
        if (currentUrl == url && exoPlayer != null) return
        if (currentUrl != url) {
            // Only a real URL change resets the fallback helper; a re-init after release() for the
            // same URL keeps its state.
            teleportFallback.onChannelChanged()
        }
        // currentUrl must be updated before resolveTeleportSettings, which reads its host for the
        // fallback helper.
        currentUrl = url
        currentChannelId = channelId
        lastTeleportData = teleportData
        // The old player and TeleportApi are released before new ones are built, so two players
        // never decode at the same time.
        exoPlayer?.release()
        teleportApi?.release()
        teleportApi = null

        // Example: "6", " 6 " and 6.0 all give 6, while "abc" or null give null, which selects the
        // key fallback path.
        val effectiveFragmentDurationSeconds = parseFragmentDurationSeconds(fragmentDurationSeconds)
        val teleportSettings = resolveTeleportSettings(
            teleportData,
            effectiveFragmentDurationSeconds,
            context,
            isArchive
        )
        // TeleportApi wins over DRM when settings resolve; the isDrm flag is then passed on to its
        // URL cleaner instead.
        val userAgentDataSourceFactory = if (teleportSettings != null) {
            LogD.d(
                "OurTeleport",
                "Инициализация плеера с Teleport, fragment_duration_seconds=$fragmentDurationSeconds, downloadOnly=${teleportSettings.downloadOnly}"
            )
            getTeleportDataSourceFactory(
                isDrm,
                teleportSettings.apiKey,
                teleportSettings.downloadOnly
            )
        } else {
            if (isDrm) {
                LogD.d("PlayerLoaderDebug", "DataSourceFactory: DRM branch (DataSourceFactory.getDRM), Teleport НЕ используется")
                DataSourceFactory.getDRM(context) // Создание инстанса DRM
            } else {
                LogD.d("PlayerLoaderDebug", "DataSourceFactory: plain OkHttp branch, Teleport НЕ используется")
                DataSourceFactory.getOkHttpDataSourceFactory(context, okHttpClient)
            }
        }

        // Minimum and maximum buffer are both 15 s, and playback starts or resumes after 3 s are
        // buffered.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15000,
                15000,
                3000,
                3000
            )
            .build()

        // currentTargetOffsetMs is updated only when an offset exists; release() is what clears
        // it.
        val liveConfig = teleportSettings?.targetOffsetMs?.let { offset ->
            currentTargetOffsetMs = offset
            MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(offset)
                .build()
        }

        // Включаем fallback на другие декодеры, если основной декодер не удалось инициализировать
        exoPlayer = ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setRenderersFactory(
                DefaultRenderersFactory(context)
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
            )
            .setMediaSourceFactory(
                getMediaSource(isDrm, userAgentDataSourceFactory!!)
            ).build()
            .apply {
            // DRM streams are forced to DASH through the MPD mime type, matching the DASH factory
            // chosen in getMediaSource.
            val mediaItem = if (isDrm) {
                MediaItem.Builder()
                    .setUri(Uri.parse(url))
                    .setMimeType(MimeTypes.APPLICATION_MPD)
                    .setDrmUuid(C.CLEARKEY_UUID)
                    .setDrmConfiguration(
                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .setLicenseUri(keyServer)
                            .setMultiSession(true)
                            .setForceDefaultLicenseUri(true)
                            .build()
                    )
                    .apply { liveConfig?.let { setLiveConfiguration(it) } }
                    .build()
            } else {
                MediaItem.Builder()
                    .setUri(url)
                    .apply { liveConfig?.let { setLiveConfiguration(it) } }
                    .build()
            }

            // Registers this instance first so onPositionDiscontinuity and onPlayerError see
            // events from the new player.
            addListener(this@LimexPlayer)
            // Расширенное логирование загрузок, треков, состояния и ошибок
            addAnalyticsListener(loadDebugAnalyticsListener)
            setMediaItem(mediaItem)
            // The player is prepared paused; playback starts only through trySetPlayWhenReady(play
            // = true).
            playWhenReady = false
            val uriStr = mediaItem.localConfiguration?.uri
            val mime = mediaItem.localConfiguration?.mimeType
            LogD.d(
                "PlayerLoaderDebug",
                "[{${this.hashCode()}}] MediaItem set, uri=$uriStr mimeType=$mime, calling prepare() now"
            )
            prepare()
            LogD.d("LimexPlayer", "[{${this.hashCode()}}] playWhenReady = true, then prepare()")
        }

        // The connect metric is sent from the getDomainIp callback with the resolved IP of the
        // stream host.
        val host = getHost(url)
        getDomainIp(host) { ip ->
            LimeMetrica.ConnectEvents.sendConnect(ConnectPoint.Stream, true, host, ip, null)
        }
    }

    /**
     * Returns null, and so disables TeleportApi, for archives, a disabled flag, no WebView, no
     * usable key, or when the fallback helper reports DISABLED.
     */
    private fun resolveTeleportSettings(
        teleportData: TeleportData,
        fragmentDurationSeconds: Int?,
        context: Context,
        isArchive: Boolean
    ): TeleportSettings? {
        if (isArchive || !teleportData.teleportEnabled) {
            LogD.d("PlayerLoaderDebug", "resolveTeleportSettings -> null: isArchive=$isArchive, teleportEnabled=${teleportData.teleportEnabled}, isWebViewAvailable=${Utils.isWebViewAvailable(context)}")
            return null
        }
        val host = getHost(currentUrl)
        // Without a WebView the helper is informed and the plain data source is used.
        if (!Utils.isWebViewAvailable(context)) {
            teleportFallback.onNoWebView(teleportData, host)
            return null
        }

        // Example of the null branch: keys {"6": "k6", "9": "k9"} picks "k6", since "3" is tried
        // first, then "6", then any non-blank value.
        val teleportSettings = if (fragmentDurationSeconds == null) {
            // Фоллбэк для невалидных значений fragment_duration_seconds (отсутствие/не число):
            // используем любой доступный ключ. targetOffsetMs не передаём, т.к. длина фрагмента неизвестна.
            val fallbackKey = listOf("3", "6")
                .firstNotNullOfOrNull { key -> teleportData.keys[key]?.takeIf { it.isNotBlank() } }
                ?: teleportData.keys.values.firstOrNull { it.isNotBlank() }
            LogD.d("PlayerLoaderDebug", "resolveTeleportSettings: fallback (fragmentDurationSeconds=null), keys=${teleportData.keys.keys} fallbackKeyFound=${fallbackKey != null}")
            fallbackKey?.let { TeleportSettings(apiKey = it, targetOffsetMs = null) }
        } else {
            // Example: duration 6 with key "6" gives the key plus a 24000 ms offset; duration 4
            // finds no offset in the table and returns null even if key "4" exists.
            val apiKey = teleportData.keys[fragmentDurationSeconds.toString()].orEmpty()
            val targetOffsetMs = TARGET_OFFSET_BY_FRAGMENT_DURATION_MS[fragmentDurationSeconds]
            LogD.d("PlayerLoaderDebug", "resolveTeleportSettings: fragmentDurationSeconds=$fragmentDurationSeconds keys=${teleportData.keys.keys} keyFound=${apiKey.isNotBlank()} targetOffsetMs=$targetOffsetMs")
            if (apiKey.isNotBlank() && targetOffsetMs != null) {
                TeleportSettings(apiKey = apiKey, targetOffsetMs = targetOffsetMs)
            } else {
                null
            }
        }
        if (teleportSettings == null) return null

        // Even a valid key is used only when the fallback helper returns NORMAL for this channel
        // and host.
        return when (teleportFallback.resolveInitMode(teleportData, currentChannelId, host)) {
            TeleportFallbackHelper.Mode.NORMAL -> teleportSettings
            TeleportFallbackHelper.Mode.DISABLED -> null
        }
    }

    /**
     * Number.toInt truncates, so 3.9 becomes 3; non-numeric strings and other types give null.
     */
    private fun parseFragmentDurationSeconds(fragmentDurationSeconds: Any?): Int? = when (fragmentDurationSeconds) {
        is Number -> fragmentDurationSeconds.toInt()
        is String -> fragmentDurationSeconds.trim().toIntOrNull()
        else -> null
    }

    /**
     * Creates the TeleportApi as a side effect and stores it in teleportApi, which initPlayer,
     * onPlayerError, buffering() and release() depend on.
     */
    private fun getTeleportDataSourceFactory(isDrm: Boolean, apiKey: String, downloadOnly: Boolean): DataSource.Factory {
        // The platform value is appended to the script URL query and depends only on tvMode.
        val teleportPlatform = if (tvMode) "atv" else "android"
        val refTeleport = "https://cdn.teleport.media/stable/teleport.for.android.js?client=YOUR_CLIENT_ID&appId=YOUR_APP_ID&platform=$teleportPlatform"

        // The key is masked as *** so it does not reach the log.
        LogD.d("PlayerLoaderDebug", "getTeleportDataSourceFactory: apiKey=*** isDrm=$isDrm scriptUrl=$refTeleport")

        // The buffer getter reads the exoPlayer field when it is called, so it reports the player
        // built after this factory, or -1 when there is none.
        val teleportConfiguration = TeleportConfiguration.Builder(apiKey)
            .setBufferSizeGetter {
                // Если плеера нет - вернуть -1
                exoPlayer?.totalBufferedDuration ?: -1
            }
            .setScriptUrl(refTeleport)
            .setUrlCleaner {
                // Non-DRM paths are cut to their "/streaming/..." tail; DRM paths and paths
                // without that segment are returned whole.
                val path = it.path ?: ""
                val cleaned = if(!isDrm) {
                    val linkPart = regexTeleport.find(path)?.value ?: path
                    linkPart
                } else {
                    path
                }
                LogD.d("PlayerLoaderDebug", "Teleport urlCleaner: $it -> $cleaned")
                cleaned
            }
            .setTimeslotParser {
                // Any parse failure, for example a month value of 13 rejected by Instant.parse, is
                // turned into 0.
                try {
                    val path = it.path ?: ""

                    var parsed = 0L
                    // Matches paths ending in "tracks.../YYYY/MM/DD/hh/mm/ss-name", where the six
                    // groups are the segment start time in UTC.
                    val regexFor24_7 =
                        "tracks\\S+/(\\d{4})/(\\d{2})/(\\d{2})/(\\d{2})/(\\d{2})/(\\d{2})-.+$".toRegex()
                    val pathCheckFor24_7 = regexFor24_7.find(path)
                    pathCheckFor24_7?.let { match ->
                        val year = match.groupValues.getOrNull(1) ?: return@setTimeslotParser 0L
                        val month = match.groupValues.getOrNull(2) ?: return@setTimeslotParser 0L
                        val day = match.groupValues.getOrNull(3) ?: return@setTimeslotParser 0L
                        val hour = match.groupValues.getOrNull(4) ?: return@setTimeslotParser 0L
                        val min = match.groupValues.getOrNull(5) ?: return@setTimeslotParser 0L
                        val sec = match.groupValues.getOrNull(6) ?: return@setTimeslotParser 0L
                        // The groups are assembled as "YYYY-MM-DDThh:mm:ss.000Z" and converted to
                        // epoch seconds; a path that does not match stays at 0.
                        val date = Instant.parse("$year-$month-${day}T${hour}:${min}:${sec}.000Z")
                            .epochSecond
                        parsed = maxOf(date, 0L)
                    }

                    return@setTimeslotParser parsed
                } catch (e: Exception) {
                    return@setTimeslotParser 0L
                }
            }
            .setSegmentTypeGetter {
                val path = it.path ?: ""
                // Classification relies only on substrings: "tracks-v" for video and "tracks-a"
                // for audio.
                val segmentType = when {
                    path.contains("tracks-v") -> SegmentType.VIDEO
                    path.contains("tracks-a") -> SegmentType.AUDIO
                    else -> SegmentType.UNKNOWN
                }
                LogD.d("PlayerLoaderDebug", "Teleport segmentTypeGetter: $it -> $segmentType")
                segmentType
            }
            .setQualityGetter {
                val path = it.path ?: ""
                // Checked in order from v1 to v5, so the first matching tier number decides the
                // quality.
                val quality = when {
                    path.contains("tracks-v1") -> SegmentQuality.Q240P
                    path.contains("tracks-v2") -> SegmentQuality.Q360P
                    path.contains("tracks-v3") -> SegmentQuality.Q480P
                    path.contains("tracks-v4") -> SegmentQuality.Q720P
                    path.contains("tracks-v5") -> SegmentQuality.Q1080P
                    else -> SegmentQuality.UNKNOWN
                }
                LogD.d("PlayerLoaderDebug", "Teleport qualityGetter: $it -> $quality")
                quality
            }
            // Передача статистики по сегментам
            .setSegmentStatListener { segmentBody ->
                LogD.d("teleport", "${segmentBody.request.url}$segmentBody")
            }
            .setTeleportConfiguredListener {
                applyPendingPeeringMode()
            }
            .setManifestAcceptor { uri ->
                val path = uri.path ?: ""
                // Only manifests named index.m3u8 or index.mpd are accepted by TeleportApi.
                val accepted = path.endsWith("index.m3u8") || path.endsWith("index.mpd")
                LogD.d("PlayerLoaderDebug", "Teleport manifestAcceptor: $uri -> accepted=$accepted")
                accepted
            }
            .setSegmentAcceptor {
                val path = it.path ?: ""
                // The video init segment is excluded; only .m4v and .ts media segments are
                // accepted.
                val accepted = !path.endsWith("init.m4v") && (path.endsWith(".m4v") || path.endsWith(".ts"))
                LogD.d("PlayerLoaderDebug", "Teleport segmentAcceptor: $it -> accepted=$accepted")
                accepted
            }
            .build()

        // Uses the application context held by the singleton, not the context passed to
        // initPlayer.
        val api = TeleportApi(context, teleportConfiguration)
        teleportApi = api
        LogD.d("PlayerLoaderDebug", "TeleportApi created: ${api.hashCode()}")
        // ExoPlayer loads through this factory, which wraps the TeleportApi instance.
        return LimeDataSourceFactory(api, context)
    }

    /**
     * The same data source factory serves both DASH manifests and chunks; non-DRM streams always
     * go through HLS.
     */
    private fun getMediaSource(isDrm: Boolean, factory: DataSource.Factory): MediaSource.Factory {
        LogD.d("PlayerLoaderDebug", "getMediaSource: isDrm=$isDrm -> ${if (isDrm) "DashMediaSource" else "HlsMediaSource"}, useCustomHlsParser=false")
        if (isDrm) {
            return DashMediaSource.Factory(DefaultDashChunkSource.Factory(factory), factory)
                .setManifestParser(DashManifestParser())
        } else {
            return getHlsMediaSource(factory)
        }
    }


    override fun getExoPlayer() = exoPlayer

    /**
     * Work is posted to the main looper so player calls and handler callbacks run on one thread;
     * it does nothing if no player exists.
     */
    override fun trySetPlayWhenReady(
        play: Boolean,
        shouldStop: Boolean,
        byClick: Boolean
    ) {
        Handler(Looper.getMainLooper()).post {
            exoPlayer?.let { exoPlayer ->
                LogD.d(
                    "LimexPlayer",
                    "[{${exoPlayer.hashCode()}}] trySetPlayWhenReady=$play shouldStop=$shouldStop byClick=$byClick"
                )
                if (!play) {
                    // shouldStop stops at once; a click pause stops after 30 s unless playback
                    // resumes; any other pause keeps the stream prepared and starts live-edge
                    // polling.
                    if (shouldStop) {
                        liveEdgeRefreshHandler.removeCallbacks(liveEdgeRefreshRunnable)
                        exoPlayer.stop()
                    } else if (byClick) {
                        playerStopHandler.postDelayed({
                            LogD.d("ctv_auto_pause", "*!* stop player *!*")
                            liveEdgeRefreshHandler.removeCallbacks(liveEdgeRefreshRunnable)
                            exoPlayer.stop()
                        }, 30000)
                    } else {
                        liveEdgeRefreshHandler.removeCallbacks(liveEdgeRefreshRunnable)
                        liveEdgeRefreshHandler.postDelayed(liveEdgeRefreshRunnable, LIVE_EDGE_REFRESH_INTERVAL_MS)
                        // Calling prepare() here keeps the player loading while paused, so the
                        // refresh runnable has a READY live stream to check.
                        exoPlayer.prepare()
                    }
                    exoPlayer.playWhenReady = false
                } else {
                    // Resuming cancels a pending delayed stop and the live-edge polling before
                    // playback restarts.
                    playerStopHandler.removeCallbacksAndMessages(null)
                    liveEdgeRefreshHandler.removeCallbacks(liveEdgeRefreshRunnable)
                    LogD.d("PlayerLoaderDebug", "trySetPlayWhenReady(play=true): current playbackState=${playbackStateName(exoPlayer.playbackState)}")
                        // STATE_IDLE, for example after a stop, needs prepare() again; STATE_ENDED
                        // is moved back to the default position; READY and BUFFERING need nothing.
                        when (exoPlayer.playbackState) {
                            Player.STATE_IDLE -> {
                                LogD.d("PlayerLoaderDebug", "trySetPlayWhenReady: STATE_IDLE -> calling prepare()")
                                exoPlayer.prepare()
                            }
                            Player.STATE_READY -> {
                                LogD.d("PlayerLoaderDebug", "trySetPlayWhenReady: READY/BUFFERING -> no-op, no prepare()")
                            }
                            Player.STATE_BUFFERING -> {
                                LogD.d("PlayerLoaderDebug", "trySetPlayWhenReady: READY/BUFFERING -> no-op, no prepare()")
                            }
                            Player.STATE_ENDED -> {
                                LogD.d("PlayerLoaderDebug", "trySetPlayWhenReady: STATE_ENDED -> seekToDefaultPosition()")
                                exoPlayer.seekToDefaultPosition()
                            }
                        }
                    exoPlayer.playWhenReady = true
                }
            }
        }
    }

    /**
     * The listener is added only to the current player; a later initPlayer builds a new player
     * that receives only this instance as listener.
     */
    override fun addListener(listener: Player.Listener) {
        this.listener = listener
        exoPlayer?.addListener(listener)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Only seek-related discontinuities end a pending live-edge seek; other reasons leave
        // isSeeking unchanged.
        when (reason) {
            Player.DISCONTINUITY_REASON_SEEK,
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> {
                LogD.i("OnPlayerStateChanged", "onPositionDiscontinuity")
                isSeeking = false
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val teleportData = lastTeleportData
        // Only a behind-live-window error while TeleportApi is active and errorFallbackEnabled is
        // set is reported; the player itself is not restarted here.
        if (error.cause is BehindLiveWindowException && teleportApi != null && teleportData != null && teleportData.errorFallbackEnabled) {
            teleportFallback.onBehindLiveWindow(teleportData, currentChannelId, getHost(currentUrl))
        }
    }

    override fun getPlayWhenReady() = exoPlayer?.playWhenReady ?: false

    /**
     * Returns 0 when there is no player.
     */
    override fun getExoPlayerRendererType(index: Int) = exoPlayer?.getRendererType(index) ?: 0

    /**
     * Cancels both handlers first so no queued runnable or delayed stop touches the released
     * player.
     */
    override fun release() {
        liveEdgeRefreshHandler.removeCallbacks(liveEdgeRefreshRunnable)
        playerStopHandler.removeCallbacksAndMessages(null)
        // Cleared so the next stream without a known fragment length does not reuse the old
        // threshold.
        currentTargetOffsetMs = null
        exoPlayer?.let { player ->
            LogD.d("LimexPlayer", "[{${player.hashCode()}}] release!")
            player.playWhenReady = false
            player.stop()
            player.removeAnalyticsListener(loadDebugAnalyticsListener)
            player.release()
            listener?.let { player.removeListener(it) }
            listener = null
        }
        // Nulling the field makes the next initPlayer build a new player even for the same URL.
        exoPlayer = null
        teleportApi?.release()
        teleportApi = null
    }

    /**
     * Forwards a buffering notice to TeleportApi only when one is active.
     */
    override fun buffering() {
        teleportApi?.let {
            it.buffering()
            LogD.d("OurTeleport", "Требуемый телепортом вызов teleportApi?.buffering()")
        }
    }

    private fun getHlsPlaylistParserFactory(): HlsPlaylistParserFactory {
        return DefaultHlsPlaylistParserFactory()
    }

    private fun applyPendingPeeringMode() {
    }

    /**
     * HLS factory used for every non-DRM stream, with the default playlist parser.
     */
    private fun getHlsMediaSource(factory: DataSource.Factory): HlsMediaSource.Factory {
        return HlsMediaSource.Factory(factory)
            .setPlaylistParserFactory(getHlsPlaylistParserFactory())
    }
}
