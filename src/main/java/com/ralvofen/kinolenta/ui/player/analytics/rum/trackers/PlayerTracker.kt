/*
 * startSession opens a session and resets its counters, attachToPlayer routes the ExoPlayer
 * analytics callbacks and the router's transfers into private handlers, and onPlaybackSessionEnd
 * closes the session. The handlers run under the tracker's monitor and return early when ended is
 * set. Ended starts true, so nothing is reported before the first startSession, or after an end
 * until a new session starts. Watched and buffered time are each kept as a total plus an open
 * start time, which is folded in on pause, at buffering end or at session end. send adds the
 * device and app fields and hands each event to the RUMEventListener.
 */
package com.ralvofen.kinolenta.ui.player.analytics.rum.trackers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.ralvofen.kinolenta.analytics.rum.types.Event
import com.ralvofen.kinolenta.analytics.rum.types.PlaybackEndReason
import com.ralvofen.kinolenta.domain.utils.SessionId
import com.ralvofen.kinolenta.ui.player.PlayerVariant
import com.ralvofen.kinolenta.ui.player.analytics.rum.listeners.RUMEventListener
import com.ralvofen.kinolenta.ui.player.analytics.rum.listeners.TransferListenerRouter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The RUM events of one player's playback session: its start (tap or autostart), first request,
 * byte and frame, buffering, segment downloads, quality changes, errors, and its end (once, with
 * the time watched and buffered). A session preloading out of sight reports no start.
 */
class PlayerTracker(
    private val listener: RUMEventListener,
    private val context: Context,
    private val applicationCode: String,
) : TransferListener {
    /**
     * A fresh UUID for each startSession, so all events of one session share it.
     */
    private var playbackSessionId = ""
    private var contentId: String? = null
    private var episodeId: String? = null
    private var videoUrl = ""
    private var playerVariant = PlayerVariant.Episode
    /**
     * The caller's timestamp. It is subtracted from System.currentTimeMillis for first-frame
     * latency, so callers must pass wall-clock milliseconds.
     */
    private var sessionStart = 0L
    /**
     * Starts true, so every handler returns early until startSession is called.
     */
    private var ended = true
    /**
     * Defaults to true, and startSession does not reset it, so autostart events stay off until
     * setPreload(false).
     */
    private var preload = true
    /**
     * Set once a start event has been sent. It also decides whether a resume may reopen the
     * watched interval.
     */
    private var started = false
    /**
     * Start of the current playing interval, or null while not playing. watchedMs sums the closed
     * intervals.
     */
    private var playingSince: Long? = null
    private var watchedMs = 0L
    private var bufferingSince: Long? = null
    private var bufferedMs = 0L
    /**
     * One-shot flags for each session: the first frame, the first byte, and the first network
     * request. After the first request, transfers count as segment downloads.
     */
    private var firstFrame = false
    private var firstByte = false
    private var requestStarted = false
    /**
     * Read only for the playback position in buffering and error events.
     */
    private var player: ExoPlayer? = null
    /**
     * Open transfers, keyed by DataSpec. Each entry holds the request id and start time, so the
     * first-byte and end events can time the transfer and reuse its id. Entries are removed at
     * transfer end.
     */
    private val transfers = ConcurrentHashMap<DataSpec, Pair<String, Long>>()

    /**
     * Resets all per-session state and clears ended, but sends nothing. preload, player and the
     * transfers map are kept. A session that is still open is replaced without a session-end
     * event, so callers end it first when its totals matter.
     */
    @Synchronized
    fun startSession(playerVariant: PlayerVariant, contentId: String, episodeId: String, videoUrl: String, timestamp: Long) {
        this.playerVariant = playerVariant
        this.contentId = contentId
        this.episodeId = episodeId
        this.videoUrl = videoUrl
        playbackSessionId = UUID.randomUUID().toString()
        sessionStart = timestamp
        ended = false
        started = false
        playingSince = null
        watchedMs = 0
        bufferingSince = null
        bufferedMs = 0
        firstFrame = false
        firstByte = false
        requestStarted = false
    }

    @Synchronized
    fun setPreload(preload: Boolean) {
        this.preload = preload
    }

    /** The player started playing in sight: an autostart, unless a tap started it. */
    @Synchronized
    fun onActivePlaybackStart(timestamp: Long) {
        if (ended || preload) return
        if (playingSince == null) playingSince = timestamp
        if (started) return
        started = true
        send { c -> Event.PlayAutostart(playbackSessionId, contentId, episodeId, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    @Synchronized
    fun onPlayTap(timestamp: Long) {
        if (ended) return
        started = true
        if (playingSince == null) playingSince = timestamp
        send { c -> Event.PlayTap(playbackSessionId, contentId, episodeId, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    /** Back from the background, where the session ended: the same video in a new session. */
    @Synchronized
    fun onAutoResumeAfterBackground(timestamp: Long) {
        // Acts only on an ended session. It reuses the stored variant, ids and URL under a new
        // session id, with the counters reset. orEmpty covers ids that are still null, which
        // happens only before any session has started.
        if (ended) startSession(playerVariant, contentId.orEmpty(), episodeId.orEmpty(), videoUrl, timestamp)
    }

    @Synchronized
    fun onPlaybackSessionEnd(reason: PlaybackEndReason) {
        if (ended) return
        val now = System.currentTimeMillis()
        playingSince?.let { watchedMs += now - it }
        bufferingSince?.let { bufferedMs += now - it }
        playingSince = null
        bufferingSince = null
        ended = true
        send { c -> Event.PlaybackSessionEnd(playbackSessionId, contentId, episodeId, watchedMs, bufferedMs, reason, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    /** Follows the player's state and the HTTP transfers of its stream (the router's). */
    fun attachToPlayer(player: ExoPlayer, router: TransferListenerRouter) {
        this.player = player
        router.add(this)
        player.addAnalyticsListener(object : AnalyticsListener {
            override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) = onState(state)

            override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) = onPlaying(isPlaying)

            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) = onFirstFrame()

            override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) = onError(error)

            override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) =
                onQuality(format)

            override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) =
                onSegmentError(loadEventInfo, error)
        })
    }

    @Synchronized
    private fun onState(state: Int) {
        if (ended) return
        val now = System.currentTimeMillis()
        val position = player?.currentPosition ?: 0
        if (state == Player.STATE_BUFFERING && bufferingSince == null) {
            bufferingSince = now
            send { c -> Event.BufferingStart(playbackSessionId, contentId, episodeId, position.toInt(), eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
        } else if (state != Player.STATE_BUFFERING) {
            val since = bufferingSince ?: return
            bufferingSince = null
            bufferedMs += now - since
            send { c -> Event.BufferingEnd(playbackSessionId, contentId, episodeId, now - since, position.toInt(), eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
        }
    }

    @Synchronized
    private fun onPlaying(isPlaying: Boolean) {
        val now = System.currentTimeMillis()
        if (!isPlaying) playingSince?.let { watchedMs += now - it; playingSince = null }
        else if (started && !ended && playingSince == null) playingSince = now
    }

    @Synchronized
    private fun onFirstFrame() {
        if (ended || firstFrame) return
        firstFrame = true
        val sinceStart = System.currentTimeMillis() - sessionStart
        send { c -> Event.FirstFrameRendered(playbackSessionId, contentId, episodeId, sinceStart, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    @Synchronized
    private fun onError(error: PlaybackException) {
        if (ended) return
        val position = player?.currentPosition
        send { c -> Event.PlaybackError(playbackSessionId, contentId, episodeId, error.errorCodeName, "exoplayer", position, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    @Synchronized
    private fun onQuality(format: Format) {
        if (ended || format.height <= 0) return
        val kbps = format.bitrate.takeIf { it > 0 }?.div(1000)
        send { c -> Event.QualityChanged(playbackSessionId, contentId, episodeId, kbps, "${format.height}p", playerVariant.value, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    /** Transfers of this player's stream: those under the directory of its video URL. */
    private fun isOwn(dataSpec: DataSpec) =
        videoUrl.isNotEmpty() && dataSpec.uri.toString().substringBeforeLast('/') == videoUrl.substringBeforeLast('/')

    /**
     * Reads the part of the last path segment before the first dot as a number: 12.ts gives 12,
     * while master.m3u8 gives null.
     */
    private fun segmentIndex(dataSpec: DataSpec) = dataSpec.uri.lastPathSegment?.substringBefore('.')?.toIntOrNull()

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) = Unit

    @Synchronized
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (ended || !isNetwork || !isOwn(dataSpec)) return
        val requestId = UUID.randomUUID().toString()
        transfers[dataSpec] = requestId to System.currentTimeMillis()
        val host = dataSpec.uri.host
        if (!requestStarted) {
            requestStarted = true
            send { c -> Event.VideoRequestStart(playbackSessionId, contentId, episodeId, requestId, host, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
        } else {
            send { c -> Event.SegmentDownloadStart(playbackSessionId, contentId, episodeId, requestId, dataSpec.uri.lastPathSegment, segmentIndex(dataSpec), null, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
        }
    }

    @Synchronized
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        val (requestId, start) = transfers[dataSpec] ?: return
        if (ended || firstByte) return
        firstByte = true
        val took = System.currentTimeMillis() - start
        send { c -> Event.VideoFirstByte(playbackSessionId, contentId.orEmpty(), episodeId, requestId, dataSpec.uri.host, took, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    @Synchronized
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        // The entry is removed before the ended check, so transfers that finish after the session
        // end still leave the map. Only numbered segments are reported, with status 200 and the
        // requested length; an unset (negative) length becomes null.
        val (requestId, start) = transfers.remove(dataSpec) ?: return
        if (ended || segmentIndex(dataSpec) == null) return
        val took = System.currentTimeMillis() - start
        val bytes = dataSpec.length.takeIf { it >= 0 }
        send { c -> Event.SegmentDownloadEnd(playbackSessionId, contentId, episodeId, requestId, dataSpec.uri.lastPathSegment, segmentIndex(dataSpec), null, 200, bytes, took, eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    @Synchronized
    private fun onSegmentError(info: LoadEventInfo, error: IOException) {
        if (ended) return
        val status = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        val spec = info.dataSpec
        send { c -> Event.SegmentDownloadError(playbackSessionId, contentId, episodeId, null, spec.uri.lastPathSegment, segmentIndex(spec), null, status, error.javaClass.simpleName, "network", eventId = c.id, eventTimeClient = c.time, userId = c.userId, sessionId = c.sessionId, appVersion = c.appVersion, applicationCode = c.app, platform = c.platform, osVersion = c.os, deviceModel = c.model, networkType = c.network, country = c.country) }
    }

    /** The fields every RUM event carries. */
    private class Common(
        val id: String,
        val time: String,
        val userId: String?,
        val sessionId: String,
        val appVersion: String?,
        val app: String,
        val platform: String,
        val os: String,
        val model: String,
        val network: String,
        val country: String,
    )

    /**
     * Builds the common fields anew for each event: a new event id, the local time as ISO-8601
     * with milliseconds and offset, and the process session id. The app version falls back to null
     * if the package lookup throws. The calling handlers are synchronized, so the listener runs
     * while the tracker's lock is held.
     */
    private fun send(build: (Common) -> Event) {
        val common = Common(
            id = UUID.randomUUID().toString(),
            time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ENGLISH).format(Date()),
            userId = null,
            sessionId = SessionId.getSessionId().toString(),
            appVersion = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull(),
            app = applicationCode,
            platform = "android",
            os = Build.VERSION.RELEASE.orEmpty(),
            model = Build.MODEL.orEmpty(),
            network = networkType(),
            country = Locale.getDefault().country,
        )
        listener.onEvent(build(common))
    }

    /**
     * Looks only at the active network. A missing connectivity manager or no active network gives
     * none. Wi-Fi is checked first, so a network with several transports reports the first match.
     */
    private fun networkType(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
