/*
 * Builds PlayerTracker instances from the application context and the API client config, both
 * injected by Hilt.
 */
package com.ralvofen.kinolenta.ui.player.analytics

import android.content.Context
import com.ralvofen.kinolenta.data.api.client.ApiClientConfig
import com.ralvofen.kinolenta.ui.player.analytics.rum.listeners.RUMEventListener
import com.ralvofen.kinolenta.ui.player.analytics.rum.trackers.PlayerTracker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** A RUM tracker for each player. */
class PlayerTrackerFactory @Inject constructor(
    @ApplicationContext private val context: Context,
    private val apiClientConfig: ApiClientConfig,
) {
    /**
     * Each call returns a new tracker that carries the configured app name as its application
     * code.
     */
    fun create(listener: RUMEventListener): PlayerTracker = PlayerTracker(listener, context, apiClientConfig.appName)
}
