/*
 * Implements the statistics callbacks and adds heartbeats: every event and heartbeat becomes one
 * asynchronous GET on a single OkHttpClient shared by all instances. actualTimestamp, blackoutFlag
 * and the timer's state are read each time a request is built. The watched seconds counted by
 * TrackerTimerStateChanger are drained by heartbeat and by releaseTracker, which also resets the
 * timer to CLEAR. Failed requests are only logged.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.SystemClock
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import ru.welsavia.channelone.tv1player.BuildConfig
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.MacAddressHelper

/**
 * Sends playback events and heartbeats to the tracking URLs as GET requests. Each request names
 * the event and carries the stream time, what is on screen, the current programme from the EPG
 * and the device ids.
 */
class ValvoroStatisticTracker(
    val trackingInfo: TrackingInfo,
    private val epgProvider: EpgProvider?
) : ValvoroStatiscticCallbacks {

    /** Air time of the stream, in milliseconds. */
    var actualTimestamp = 0L
    var blackoutFlag = StreamType.MAIN_VIDEO
    val trackerTimerStateChanger = TrackerTimerStateChanger()

    /**
     * Draining the watched seconds means each heartbeat reports only the time since the previous
     * heartbeat or release, e.g. 12 after twelve watched seconds.
     */
    fun heartbeat() = send(trackingInfo.trackerUrl, "heartbeat", "watched_sec" to trackerTimerStateChanger.takeWatchedSeconds())

    /**
     * Goes to its own URL without watched_sec, so the timer's count is left for the next
     * heartbeat.
     */
    fun heartbeatTns() = send(trackingInfo.tnsHeartbeatUrl, "heartbeat_tns")

    fun cancelActiveEpgCall() {
        epgProvider?.cancelActiveCall()
    }

    override fun playerInitComplete() = event("player_init")

    override fun firstPlayOrAd() = event("first_play_or_ad")

    override fun mainContentEnd() = event("main_content_end")

    override fun mainContentPauseEnd() = event("main_content_pause_end")

    /**
     * Null arguments simply drop their parameter from the request.
     */
    override fun mainContentError(errorTitle: String?, throwable: Throwable?, errorCode: String?, errorCodeType: ErrorCodeType?) =
        event("main_content_error", "title" to errorTitle, "code" to errorCode, "error_type" to errorCodeType, "message" to throwable?.message)

    override fun streamFail() = event("stream_fail")

    override fun blackoutStart() = event("blackout_start")

    override fun creativeRequest(type: AdType?) = event("creative_request", "ad_type" to type)

    override fun creativeStart(type: AdType?) = event("creative_start", "ad_type" to type)

    override fun creativeEnd(type: AdType?) = event("creative_end", "ad_type" to type)

    override fun creativeSkip(type: AdType?) = event("creative_skip", "ad_type" to type)

    override fun creativeError(type: AdType?, throwable: Throwable?) =
        event("creative_error", "ad_type" to type, "message" to throwable?.message)

    override fun advertClick(type: AdType?) = event("advert_click", "ad_type" to type)

    override fun adSlotEnd(type: AdType?) = event("ad_slot_end", "ad_type" to type)

    override fun apiError(errorType: String?, errorMessage: String?) =
        event("api_error", "type" to errorType, "message" to errorMessage)

    /**
     * Reports the content watched since the last heartbeat and starts the timers afresh.
     */
    override fun releaseTracker() {
        // Seconds are taken before onClear, so the stretch watched up to now is in this report and
        // counting then stops.
        event("release", "watched_sec" to trackerTimerStateChanger.takeWatchedSeconds())
        trackerTimerStateChanger.onClear()
    }

    private fun event(name: String, vararg params: Pair<String, Any?>) = send(trackingInfo.trackerUrl, name, *params)

    private fun send(url: String, name: String, vararg params: Pair<String, Any?>) {
        // A tracker URL that does not parse means the event is dropped without a log.
        val builder = url.toHttpUrlOrNull()?.newBuilder() ?: return
        // The EPG lookup and stream_time use seconds: 5030000 ms becomes 5030.
        val program = epgProvider?.getCurrentProgram(actualTimestamp / 1000)
        // Common fields come first and the event's own pairs after them, in query order.
        val all = listOf(
            "event" to name,
            "sdk" to BuildConfig.CHANNEL_ONE_TRACKER_NAME,
            "sdk_version" to BuildConfig.SDK_VERSION,
            "stream_time" to actualTimestamp / 1000,
            "stream_type" to blackoutFlag,
            "state" to trackerTimerStateChanger.state,
            "epg_id" to program?.epgId,
            "program_id" to program?.programId,
            "project_id" to program?.projectId,
            "season_id" to program?.seasonId,
            "adv_id" to AdvertisingIdHelper.getInstance().advertisingString,
            "mac" to MacAddressHelper.getInstance().macAddressString
        ) + params
        for ((key, value) in all) {
            // Null and empty values are left out; others are sent by toString, so an AdType goes
            // as its name, e.g. PRE_ROLL.
            if (value != null && value.toString().isNotEmpty()) builder.addQueryParameter(key, value.toString())
        }
        // enqueue returns at once; the callbacks run on OkHttp's threads, not the caller's.
        client.newCall(Request.Builder().url(builder.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Loggi.w("Tracking event $name is not sent", e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is closed unread, which frees the connection for reuse.
                response.close()
            }
        })
    }

    enum class TimerState { CLEAR, PREPARING, MAIN_CONTENT, AD, PAUSED, BLACKOUT }

    /**
     * Follows what the player shows and counts the time the main content is really watched: not
     * while buffering and not in the background.
     */
    class TrackerTimerStateChanger {
        var state = TimerState.CLEAR
            private set
        private var isBuffering = false
        private var isInBackground = false
        /**
         * Milliseconds counted but not yet drained by takeWatchedSeconds.
         */
        private var watchedMs = 0L
        /**
         * elapsedRealtime at which the current counting stretch began, or NOT_COUNTING when time
         * is not being counted.
         */
        private var countingSince = NOT_COUNTING

        fun onPreparing() = switchTo(TimerState.PREPARING)

        fun onMainContentStarted() = switchTo(TimerState.MAIN_CONTENT)

        fun onAdStarted() = switchTo(TimerState.AD)

        fun onPaused() = switchTo(TimerState.PAUSED)

        fun onBlackoutStarted() = switchTo(TimerState.BLACKOUT)

        fun onClear() = switchTo(TimerState.CLEAR)

        /**
         * Buffering and background changes close the running stretch at once, so time spent in
         * them is never added.
         */
        fun onBuffering(buffering: Boolean) {
            isBuffering = buffering
            recount()
        }

        fun onGoToBackground() {
            isInBackground = true
            recount()
        }

        fun onResume() {
            isInBackground = false
            recount()
        }

        /**
         * Whole seconds watched since the last call; the remainder carries over.
         */
        fun takeWatchedSeconds(): Long {
            recount()
            // For example 12700 ms returns 12 and keeps 700 for the next call.
            val seconds = watchedMs / 1000
            watchedMs -= seconds * 1000
            return seconds
        }

        private fun switchTo(newState: TimerState) {
            // The first recount banks the stretch under the old state, the second starts a new one
            // if the new state counts; leaving MAIN_CONTENT for AD after 10 s banks 10000 ms and
            // stops counting.
            recount()
            state = newState
            recount()
        }

        private fun recount() {
            // elapsedRealtime is monotonic and includes deep sleep, so wall clock changes do not
            // skew the count.
            val now = SystemClock.elapsedRealtime()
            if (countingSince != NOT_COUNTING) watchedMs += now - countingSince
            // Counting runs only in MAIN_CONTENT while neither buffering nor in the background.
            countingSince = if (state == TimerState.MAIN_CONTENT && !isBuffering && !isInBackground) now else NOT_COUNTING
        }

        private companion object {
            const val NOT_COUNTING = -1L
        }
    }

    private companion object {
        /**
         * Built on the first request and shared by every tracker, so they all use one connection
         * pool.
         */
        val client by lazy { OkHttpClient() }
    }
}
