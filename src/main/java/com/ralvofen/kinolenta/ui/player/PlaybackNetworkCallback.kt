/*
 * Network callback that ends the current playback tracking session, with reason NetworkLost, as
 * soon as the system reports a network lost.
 */
package com.ralvofen.kinolenta.ui.player

import android.net.ConnectivityManager
import android.net.Network

import com.ralvofen.kinolenta.analytics.rum.types.PlaybackEndReason
import com.ralvofen.kinolenta.ui.player.analytics.rum.trackers.PlayerTracker

internal class PlaybackNetworkCallback(
    private val playerTracker: PlayerTracker
) : ConnectivityManager.NetworkCallback() {

    /**
     * Each lost network triggers a session end, so several lost networks report several ends.
     */
    override fun onLost(network: Network) {
        playerTracker.onPlaybackSessionEnd(PlaybackEndReason.NetworkLost)
    }
}
