package alnera.ru.ctv.ui.player.core

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

import alnera.ru.domain.models.config.TeleportData

/**
 * A player of the newer screens: a channel's stream (HLS, or DASH with DRM), played through
 * Teleport's P2P network where the settings allow.
 */
internal interface AbstractPlayer {
    fun initPlayer(
        context: Context,
        url: String,
        channelId: String,
        isDrm: Boolean,
        keyServer: String,
        teleportData: TeleportData,
        fragmentDurationSeconds: Any?,
        isArchive: Boolean,
    )

    fun getExoPlayer(): ExoPlayer?

    fun getExoPlayerTrackSelector(): DefaultTrackSelector?

    fun getExoPlayerRendererType(index: Int): Int

    fun getPlayWhenReady(): Boolean

    /** Plays, pauses (a pause by the user's click stops after a while) or stops. */
    fun trySetPlayWhenReady(play: Boolean, shouldStop: Boolean, byClick: Boolean)

    fun addListener(listener: Player.Listener)

    /** Tells Teleport that the player is buffering. */
    fun buffering()

    fun release()
}
