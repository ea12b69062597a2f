/*
 * Plays a media URL through an ExoPlayer SimpleExoPlayer shown in the inflated layout, and reports
 * state, play/pause changes and playback time to a delegate. First use of the player builds it,
 * binds it to the view and starts a main-thread loop that polls it about every 100 ms. State
 * reaches setState both from ExoPlayer callbacks and from that loop's updateStatus; setState
 * notifies only on a real change. A seek asked for before the player is READY is stored and
 * applied on the next READY callback.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlinx.android.synthetic.main.view_player_layer_v.view.playerViewV

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.roundToLong

import ru.valvoro.ctc_android_adsdk.view.TrackAction
import ru.valvoro.extensions.pause
import ru.valvoro.extensions.play

@Deprecated(message = "Use low level exoplayer view if needed")
class PlayerLayerView : FrameLayout, Player.EventListener {

    /**
     * Built on first access by any member that touches it, so the layout must already be inflated;
     * the constructor does this before any caller can reach it.
     */
    private val player: SimpleExoPlayer by lazy { preparePlayer() }

    /**
     * The delegate hears only real changes, so repeated play() calls report once.
     */
    var isPlaying = false
        set(value) {
            if (field != value) {
                field = value

                listener?.playerIsPlaying(this, value)
            }
        }
    private var seekTime = 0
    /**
     * Makes the end-of-play report fire once per ending, even though the polling loop calls
     * moviePlayDidEnd on every tick while the player stays ENDED.
     */
    private var playDidEnd = false

    /**
     * After each tick the polling loop keeps only the actions whose process returned true, so an
     * action keeps getting positions until it returns false.
     */
    var pointsHandlers: ArrayList<TrackAction>
    /**
     * In milliseconds, unlike the seconds passed to the delegate: 30500 ms gives 30500.0 here.
     */
    val duration: Double
        get() = player.contentDuration.toDouble()

    private var state: PlayerState
    private var nextMedia: MediaSource? = null

    /**
     * A value of 0.0 means no seek is pending.
     */
    private var shouldSeekTo: Double = 0.0

    private var timerJob: Job? = null

    var listener: PlayerLayerViewDelegate? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_player_layer_v, this, true)

        this.state = PlayerState.NotSetURL

        this.pointsHandlers = arrayListOf()
    }

    private fun setNextMedia(value: MediaSource) {
        nextMedia = value
        onPlayerItemChange()
    }

    /**
     * Both the callbacks and the polling loop can set the same state again and again; only the
     * first set reaches the delegate.
     */
    private fun setState(value: PlayerState) {
        if (state != value) {
            state = value

            listener?.playerStateDidChanged(this, value)
        }
    }

    /**
     * Builds a progressive media source whose user agent comes from the app name, then prepares
     * the player and starts playback.
     */
    fun playUrl(url: String) {
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, context.getString(R.string.app_name)),
            DefaultBandwidthMeter()
        )
        setNextMedia(
            ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(url))
        )
        player.prepare(nextMedia)
        player.play()
    }

    fun pause() {
        player.pause()
        isPlaying = false
    }

    fun play() {
        player.play()
        isPlaying = true
    }

    /**
     * The listener is removed and the loop cancelled before release, so neither ExoPlayer
     * callbacks nor the next tick reach the delegate.
     */
    fun releasePlayer() {
        player.removeListener(this)
        timerJob?.cancel()
        listener = null
        player.release()
    }

    private fun updateStatus(includeLoading: Boolean = false) {
        // BufferFinished needs both READY and a 100% buffer. A READY player with less buffered
        // stays ReadyToPlay; an error, then any other state, gives Error or Buffering.
        if (player.playbackState != Player.STATE_ENDED) setState(
            if (player.playbackState == Player.STATE_READY && player.bufferedPercentage == 100)
                PlayerState.BufferFinished
            else if (player.playbackError != null)
                PlayerState.Error
            else if (player.playbackState == Player.STATE_READY)
                PlayerState.ReadyToPlay
            else
                PlayerState.Buffering
        )

        // Any state other than ENDED clears playDidEnd, so a later ending is reported again.
        if (player.playbackState == Player.STATE_ENDED) {
            moviePlayDidEnd()
        } else {
            playDidEnd = false
        }
    }

    private fun moviePlayDidEnd() {

        // Skips the listener report and track actions when the end was already handled.
        if (!playDidEnd) {
            listener?.playerPlayTimeDidChange(
                this,
                player.contentPosition / 1000.0,
                player.contentDuration / 1000.0
            )
            // Actions get the duration in whole seconds from integer division: 30500 ms becomes
            // 30.0, while the delegate call above gets 30.5.
            pointsHandlers.filter { it.process((player.contentDuration / 1000).toDouble()) }
        }


        // Runs on every ENDED tick, but setState notifies only the first time.
        setState(PlayerState.PlayedToTheEnd)

        isPlaying = false
        playDidEnd = true
    }

    private fun preparePlayer(): SimpleExoPlayer {

        val bandwidthMeter = DefaultBandwidthMeter()
        val player = ExoPlayerFactory.newSimpleInstance(
            context,
            DefaultTrackSelector(AdaptiveTrackSelection.Factory(bandwidthMeter))
        )
        player.addListener(this)

        playerViewV.setPlayer(player)

        playerViewV.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)

        // Reports playback time and runs track actions every 100 ms
        timerJob = CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                // Positions go out in seconds: 12340 ms is reported as 12.34.
                listener?.playerPlayTimeDidChange(this@PlayerLayerView, player.contentPosition / 1000.0, player.contentDuration / 1000.0)

                pointsHandlers = pointsHandlers.filter { it.process(player.contentPosition / 1000.0) } as ArrayList<TrackAction>
                updateStatus(true)
                delay(100)
            }
        }

        return player
    }

    /**
     * The position goes to seekTo in milliseconds after rounding, so 1500.6 seeks to 1501.
     * onComplete runs only when the seek happens at once; on the deferred path it is not called.
     */
    fun seek(position: Double, onComplete: (() -> Unit) = {}) {
        if (player.playbackState == Player.STATE_READY) {
            player.seekTo(position.roundToLong())

            onComplete.invoke()
        } else {
            shouldSeekTo = position
        }
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}
    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onSeekProcessed() {}

    /**
     * setState drops repeats, so a second error while the state is already Error is sent to the
     * delegate directly.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        if (state != PlayerState.Error) {
            setState(PlayerState.Error)
        } else {
            listener?.playerStateDidChanged(this, PlayerState.Error)
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Counts as playing only when playback is requested and the player is READY; buffering or
        // a paused READY player gives false.
        isPlaying = player.playWhenReady && player.playbackState == Player.STATE_READY
    }

    /**
     * STATE_IDLE matches no branch and leaves the state as it is.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                setState(PlayerState.ReadyToPlay)
                // Applies a seek stored by seek() while the player was not READY, then clears it
                // so it runs only once.
                if (shouldSeekTo != 0.0) {
                    player.seekTo(shouldSeekTo.roundToLong())
                    shouldSeekTo = 0.0
                }
            }
            Player.STATE_BUFFERING -> setState(PlayerState.Buffering)
            Player.STATE_ENDED -> setState(PlayerState.PlayedToTheEnd)
        }
    }
    private fun onPlayerItemChange() {

    }

}
