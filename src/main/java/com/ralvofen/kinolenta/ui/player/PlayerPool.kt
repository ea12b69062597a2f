/*
 * Caches one prepared ExoPlayer per video URL so repeat requests reuse it. getOrCreate builds a
 * player, sets its subtitles, attaches the caller's tracker and prepares it only the first time a
 * URL is requested. All pooled players share one data source factory whose HTTP transfers go to a
 * single TransferListenerRouter. release and releaseAll free players and remove them, so the next
 * request for that URL builds a new one.
 */
package com.ralvofen.kinolenta.ui.player

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.ralvofen.kinolenta.ui.player.analytics.rum.listeners.TransferListenerRouter
import com.ralvofen.kinolenta.ui.player.analytics.rum.trackers.PlayerTracker

class PlayerPool(private val context: Context) {
    /**
     * Keyed by URL only; index appears just in logs, so two requests with the same URL and
     * different indexes get the same player.
     */
    private val players = mutableMapOf<String, ExoPlayer>()
    private val transferRouter = TransferListenerRouter()

    /**
     * Built once, when the first player is created, and shared by every player, so one transfer
     * router receives traffic from all of them.
     */
    private val dataSourceFactory : DataSource.Factory by lazy {
        val httpFactory = DefaultHttpDataSource.Factory()
            .setTransferListener(transferRouter)

        DefaultDataSource.Factory(context, httpFactory)
    }

    fun getOrCreate(
        url: String,
        index: Int,
        subtitlesUrl: String?,
        languageCode: String,
        subtitlesList : Map<String, String>? = null,
        tracker: PlayerTracker,
    ): ExoPlayer {
        Log.d("PlayerPoolDebugPlayerLog","[${url} + ${index}] GET OR CREATE!")
        // getOrPut runs the builder only when the URL is absent; for a cached URL, the subtitle,
        // language and tracker arguments are ignored.
        return players.getOrPut(url) {
            val player = ExoPlayer.Builder(
                context,
                DefaultRenderersFactory(context).setEnableDecoderFallback(true)
            ).setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
                .setTrackSelector(DefaultTrackSelector(context))
                .build()
            // A non-empty subtitle map takes precedence over the single subtitle URL
            val subtitleConfigs = when {
                subtitlesList != null && subtitlesList.isNotEmpty() -> {
                    // The destructured languageCode shadows the parameter, so each entry becomes a
                    // WebVTT track tagged with its own key; for example, {"en" -> url} gives one
                    // track with language "en".
                    subtitlesList.entries.map { (languageCode, subtitleUrl) ->
                        MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setLanguage(languageCode)
                            .build()
                    }
                }
                subtitlesUrl != null -> listOf(
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitlesUrl))
                        .setMimeType(MimeTypes.TEXT_VTT)
                        .setLanguage(languageCode)
                        .build()
                )
                else -> emptyList()
            }
            val mediaItemBuilder = MediaItem.Builder().setUri(url)
            if (subtitleConfigs.isNotEmpty()) {
                mediaItemBuilder.setSubtitleConfigurations(subtitleConfigs)
            }
            val mediaItem = mediaItemBuilder.build()
            player.setMediaItem(mediaItem)

            // Attached before prepare(), which starts loading the media.
            tracker.attachToPlayer(player, transferRouter)

            player.prepare()
            Log.d("PlayerPoolDebug", "[$url] PREPARE!")
            player
        }
    }

    fun release(url:String,index: Int) {
        Log.d("PlayerPoolDebugPlayerLog","[${url} + ${index}] RELEASE!")
        // For an unknown URL, remove returns null and nothing is released.
        players.remove(url)?.release()
    }

    fun releaseAll() {
        players.values.forEach { it.release() }
        // Cleared after releasing, so getOrCreate can never return a released player.
        players.clear()
    }
}
