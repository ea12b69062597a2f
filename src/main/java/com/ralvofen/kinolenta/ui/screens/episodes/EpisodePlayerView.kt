/*
 * Shows the given ExoPlayer full-size in Compose through a PlayerView with no built-in controller,
 * the subtitle view hidden, zoomed scaling and the screen kept awake.
 */
package com.ralvofen.kinolenta.ui.screens.episodes

import android.view.SurfaceView
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

@Composable
internal fun EpisodePlayerView(exoPlayer: ExoPlayer) {
    AndroidView(
        factory = { context ->
            PlayerView(context).apply {
                // The player is set only in the factory, which runs once per view, so a later
                // different exoPlayer argument is not attached here.
                player = exoPlayer
                useController = false
                // Zoom fills the view, cropping video whose aspect ratio differs from it.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                subtitleView?.visibility = View.GONE
                keepScreenOn = true
                // Block screenshots and screen recording of the video surface
                (videoSurfaceView as? SurfaceView)?.setSecure(true)
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
}
