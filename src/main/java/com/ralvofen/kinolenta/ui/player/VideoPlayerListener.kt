/*
 * Player.Listener that mirrors ExoPlayer state into Compose state holders and performs one-time
 * setup when a requested start first reaches READY. On that READY it fills the quality and audio
 * lists, restores saved quality and language, sends StartWatch at most once, and starts playback
 * through the lifecycle check. Playback errors are retried through stop and prepare until the
 * shared retry counter reaches maxRetryCount; a later READY resets it. Endings, final errors and
 * completions are reported to the tracker so the session closes with a reason.
 */
package com.ralvofen.kinolenta.ui.player

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.VideoSize
import com.ralvofen.kinolenta.analytics.rum.types.PlaybackEndReason
import com.ralvofen.kinolenta.ui.player.analytics.PlayerEvent
import com.ralvofen.kinolenta.ui.player.analytics.rum.trackers.PlayerTracker

import kotlin.jvm.internal.Ref

internal class VideoPlayerListener(
    private val onPlayerReadyChanged: (Boolean) -> Unit,
    private val url: String,
    private val retryCount: Ref.IntRef,
    private val videoQualities: MutableState<List<VideoQuality>>,
    private val trackSelector: DefaultTrackSelector,
    private val audioTracks: MutableState<List<AudioTrack>>,
    private val context: Context,
    private val applySavedQuality: Boolean,
    private val selectedQuality: MutableState<VideoQuality?>,
    private val onPlayerEvent: (PlayerEvent) -> Unit,
    private val selectedAudioTrack: MutableState<AudioTrack?>,
    private val languageCode: String,
    private val playerTracker: PlayerTracker,
    private val onPlaybackEnded: () -> Unit,
    private val isActive: Boolean,
    private val exoPlayer: ExoPlayer,
    private val playerReadyState: MutableState<Boolean>,
    private val shouldPlayAfterReadyState: MutableState<Boolean>,
    private val videoReadyState: MutableState<Boolean>,
    private val startWatchSentState: MutableState<Boolean>,
    private val lifecycleOwner: LifecycleOwner,
    private val isEpisodeAvailable: Boolean,
    private val maxRetryCount: Int,
    private val playerError: MutableState<PlaybackException?>,
    private val isPlayingState: MutableState<Boolean>,
    private val cues: MutableState<List<Cue>>
) : Player.Listener {

    /**
     * Comparing against playerReadyState sends onPlayerReadyChanged only on real transitions.
     * BUFFERING followed by IDLE reports false once, and repeated READY reports true once.
     */
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_BUFFERING || state == Player.STATE_IDLE) {
            if (playerReadyState.value) {
                playerReadyState.value = false
                onPlayerReadyChanged(false)
            }
        } else if (state == Player.STATE_READY) {
            if (!playerReadyState.value) {
                playerReadyState.value = true
                onPlayerReadyChanged(true)
            }
        }
        if (state == Player.STATE_READY) {
            Log.d("PlayerPlayerDebug", "[$url] state ready shouldPlayAfterReady=${shouldPlayAfterReadyState.value}")

            videoReadyState.value = true
            // A successful READY gives the player a fresh budget of maxRetryCount retries for
            // later errors.
            retryCount.element = 0

            // shouldPlayAfterReadyState is cleared below, so READY events that follow buffering do
            // not redo track selection or restart playback.
            if (shouldPlayAfterReadyState.value) {
                videoQualities.value = getAvailableVideoQualities(trackSelector)
                audioTracks.value = getAvailableAudioTracks(context, trackSelector)
                // With applySavedQuality, a saved height of 720 and qualities of 480, 720 and
                // 1080, the 720 entry is chosen. A saved 1440 that is not offered, or no saved
                // height, yields null.
                val lastHeight = if (applySavedQuality) lastSelectedQualityHeight else null
                selectedQuality.value = if (lastHeight != null) {
                    videoQualities.value.firstOrNull { it.height == lastHeight }
                } else {
                    null
                }

                // A saved language picks its matching track, or else the first track. With no
                // saved language, the track matching languageCode is picked, or else the first
                // one. An empty track list leaves selectedAudioTrack unchanged.
                val savedLang = lastSelectedAudioLanguage
                if (savedLang != null) {
                    val matchingTrack = audioTracks.value.find { it.language == savedLang }
                    if (matchingTrack != null) {
                        selectedAudioTrack.value = matchingTrack
                        Log.d("AudioLangRestore", "Восстановлен язык: $savedLang")
                    } else if (audioTracks.value.isNotEmpty()) {
                        selectedAudioTrack.value = audioTracks.value.first()
                        Log.d(
                            "AudioLangRestore",
                            "Язык $savedLang недоступен, выбран fallback: ${audioTracks.value.first().label}"
                        )
                    }
                } else {
                    if (audioTracks.value.isNotEmpty()) {
                        val track = audioTracks.value.find { it.language == languageCode }
                        selectedAudioTrack.value = track ?: audioTracks.value.first()
                        Log.d("AudioLangRestore", "Язык не выбран ранее, используем ${audioTracks.value.first().label}")
                    }
                }

                shouldPlayAfterReadyState.value = false

                // startWatchSentState stays true after the first send, so StartWatch goes out at
                // most once per state holder. Its language falls back to languageCode when no
                // track is selected.
                if (!startWatchSentState.value) {
                    startWatchSentState.value = true

                    val currentTrackLang = selectedAudioTrack.value?.language ?: languageCode
                    onPlayerEvent(PlayerEvent.StartWatch(currentTrackLang))
                }
                playIfLifecycleAllow(lifecycleOwner, exoPlayer)
            }
        }

        // A natural end closes the tracking session as Completed before handing control to
        // onPlaybackEnded.
        if (state == Player.STATE_ENDED) {
            playerTracker.onPlaybackSessionEnd(PlaybackEndReason.Completed)

            onPlaybackEnded()
        }

        // An active player that drops to IDLE without an error is prepared again. The error check
        // leaves failed players to the retry logic in onPlayerError.
        if (state == Player.STATE_IDLE && isActive && exoPlayer.playerError == null) {
            Log.w("VideoPlayer", "Recovered from IDLE, forcing prepare")
            exoPlayer.prepare()
        }
    }

    /**
     * Only logs the new size, rotation and pixel aspect ratio; no state changes.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)
        android.util.Log.d(
            "LentaDebugger",
            "onVideoSizeChanged for url: $url size w: ${videoSize.width} h: ${videoSize.height}"
        )

        Log.d(
            "GeomDbg",
            "onVideoSizeChanged: size=${videoSize.width}x${videoSize.height} " +
                    "unappliedRotation=${videoSize.unappliedRotationDegrees} " +
                    "pixelAspectRatio=${videoSize.pixelWidthHeightRatio}"
        )
    }

    /**
     * Only logs; the ready and playing states are driven elsewhere.
     */
    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        Log.d(
            "GeomDbg",
            "onRenderedFirstFrame isActive=$isActive url=$url"
        )
        android.util.Log.d("LentaDebugger", "onRenderedFirstFragment for url: $url")
    }

    /**
     * Errors are ignored entirely when the episode is unavailable or the url is empty. Example
     * with maxRetryCount 3 and no READY in between: errors one to three retry as 1/3, 2/3 and 3/3,
     * and the fourth sets playerError and ends the session as PlaybackError.
     */
    override fun onPlayerError(error: PlaybackException) {
        if (isEpisodeAvailable && url.isNotEmpty()) {
            if (retryCount.element < maxRetryCount) {
                retryCount.element++

                // Decoder is created only to log its name, then freed
                val codecInfo = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                Log.d("DecoderInfo", codecInfo.codecInfo.name)
                codecInfo.release()

                Log.w(
                    "PlayerPlayerDebugError",
                    "[$url] Playback error, retry ${retryCount.element}/$maxRetryCount: ${error.errorCodeName}"
                )
                // Stopping and then preparing reloads the current media from the start of loading
                // rather than resuming the failed state.
                exoPlayer.stop()
                exoPlayer.prepare()
                // Playback resumes after the retry only if a start was pending or this player is
                // the active one.
                if (shouldPlayAfterReadyState.value || isActive) {
                    playIfLifecycleAllow(lifecycleOwner, exoPlayer)
                }
            } else {
                Log.e("PlayerPlayerDebugError", "[$url] Max retries reached, reporting error: ${error.errorCodeName}")
                playerError.value = error
                playerTracker.onPlaybackSessionEnd(PlaybackEndReason.PlaybackError)
            }
        }
    }

    /**
     * Mirrors the player's playing flag into Compose state on every change.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingState.value = isPlaying
    }

    /**
     * Refreshes the offered qualities and audio tracks on each track change, but leaves the
     * current selections as they are.
     */
    override fun onTracksChanged(tracks: Tracks) {
        videoQualities.value = getAvailableVideoQualities(trackSelector)
        audioTracks.value = getAvailableAudioTracks(context, trackSelector)
    }

    /**
     * Replaces the shown subtitle cues with the latest group; an empty group clears them.
     */
    override fun onCues(cueGroup: CueGroup) {
        cues.value = cueGroup.cues
    }
}
