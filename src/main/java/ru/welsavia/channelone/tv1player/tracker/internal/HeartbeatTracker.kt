/*
 * Runs two repeating heartbeats, a main one and a TNS one, on one Handler. Each task calls the
 * matching tracker method and then reposts itself after its interval. Start methods post at once
 * and set a flag, so a second start doesn't queue a duplicate loop. Stop methods remove pending
 * posts and clear the flag.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import android.os.Handler
import ru.welsavia.channelone.tv1player.util.Loggi

class HeartbeatTracker(
    private val valvoroStatisticTrackers: ValvoroStatisticTracker? = null
) {
    private var isHeartbeatTrackerStarted = false
    private var isTnsHeartbeatTrackerStarted = false
    /**
     * Handler() binds to the looper of the thread that builds this object, so both tasks run on
     * that thread.
     */
    private val heartbeatHandler = Handler()
    private val heartbeatTask = object : Runnable {
        override fun run() {
            // With no tracker the task does nothing and doesn't repost, so the loop ends after one
            // run although the started flag stays true until stop is called.
            valvoroStatisticTrackers?.let {
                it.heartbeat()
                heartbeatHandler.postDelayed(this, heartbeatInterval)
            }
        }
    }
    private val heartbeatTnsTask = object : Runnable {
        override fun run() {
            valvoroStatisticTrackers?.let {
                it.heartbeatTns()
                heartbeatHandler.postDelayed(this, heartbeatTnsInterval)
            }
        }
    }

    /**
     * The periods are in seconds; a null period, or -1, falls back to 30000 ms.
     */
    private val heartbeatInterval =
        valvoroStatisticTrackers?.trackingInfo?.heartbeatPeriodSec?.takeIf { it != -1L }?.times(1000)
            ?: DEFAULT_HEARTBEAT_INTERVAL

    private val heartbeatTnsInterval =
        valvoroStatisticTrackers?.trackingInfo?.heartbeatTnsPeriodSec?.takeIf { it != -1L }?.times(1000)
            ?: DEFAULT_HEARTBEAT_INTERVAL

    fun startHeartbeat() {
        Loggi.d(
            HEARTBEAT_TAG,
            "try to start heartbeat"
        )
        if (!isHeartbeatTrackerStarted) {
            // The flag takes the result of post, so a failed post leaves it false and a later call
            // can try again.
            isHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTask)
        }
    }

    fun stopHeartbeat() {
        Loggi.d(HEARTBEAT_TAG, "try to stop heartbeat")
        // Only pending posts of this task are removed; the TNS loop keeps running.
        heartbeatHandler.removeCallbacks(heartbeatTask)
        isHeartbeatTrackerStarted = false
    }

    fun startHeartbeatTns() {
        Loggi.d(
            HEARTBEAT_TNS_TAG,
            "try to start heartbeat tns"
        )
        if (!isTnsHeartbeatTrackerStarted) {
            isTnsHeartbeatTrackerStarted = heartbeatHandler.post(heartbeatTnsTask)
        }
    }

    fun stopHeartbeatTns() {
        Loggi.d(
            HEARTBEAT_TNS_TAG,
            "try to stop heartbeat tns"
        )
        heartbeatHandler.removeCallbacks(heartbeatTnsTask)
        isTnsHeartbeatTrackerStarted = false
    }

    fun stopHeartbeats() {
        stopHeartbeat()
        stopHeartbeatTns()
    }

    /**
     * Stopping first clears the flag, so the restart always fires a TNS heartbeat at once and
     * restarts the periodic loop from now.
     */
    fun sendSingleHeartbeatTns() {
        stopHeartbeatTns()
        startHeartbeatTns()
    }

    companion object {
        const val DEFAULT_HEARTBEAT_INTERVAL = 30000L // 30 seconds
        const val HEARTBEAT_TAG = "HEARTBEAT"
        const val HEARTBEAT_TNS_TAG = "HEARTBEAT_TNS"
    }
}
