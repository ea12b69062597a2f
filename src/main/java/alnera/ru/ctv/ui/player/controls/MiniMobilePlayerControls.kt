/*
 * Drives the compact, non-fullscreen mobile player overlay. It inflates its layout into the given
 * container and wires the buttons to the shared listener from PlayerControls. It keeps icons, EPG
 * text, the rating and a progress bar in step with player state. setChannel is the main entry
 * point: it re-applies sound-only mode, picture-in-picture and cast-stop state, then sets up
 * casting last. Pause state comes back through a callback passed to listener.onPauseClicked, which
 * swaps the play/pause icon and toggles whether the controls auto-hide.
 */
package alnera.ru.ctv.ui.player.controls

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.mediarouter.app.MediaRouteButton

import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.gms.cast.framework.CastButtonFactory

import alnera.ru.common.models.epg.EpgData
import alnera.ru.common.models.epg.PairEpgData
import alnera.ru.common.usecases.epg.CurrentEpgUseCase
import alnera.ru.common.utils.DataState
import alnera.ru.ctv.Others.Utils
import alnera.ru.ctv.Others.isTablet
import alnera.ru.ctv.R
import alnera.ru.domain.models.playlist.ChannelData

class MiniMobilePlayerControls(
    controlsContainer: ViewGroup,
    currentEpgUseCase: CurrentEpgUseCase,
    isTvAvailable: Boolean,
    private val isPauseClicked: Boolean
) : PlayerControls(controlsContainer, false, currentEpgUseCase = currentEpgUseCase, isTvAvailable) {

    /**
     * With a non-null root, View.inflate attaches the layout to controlsContainer and returns that
     * container, so every findViewById below searches the container itself.
     */
    private val controlsView: View =
        View.inflate(controlsContainer.context, R.layout.player_mini_controls_mobile, controlsContainer)
    override val playerControlView = controlsView.findViewById<PlayerControlView>(R.id.player_control_view)
    private val channelNameTextView =
        controlsView.findViewById<TextView>(R.id.channel_name_text_view)
    private val epgInformation = controlsView.findViewById<TextView>(R.id.epg_text_view)
    private val timelineView = controlsView.findViewById<View>(R.id.timeline_view)
    private val timelineContainer = controlsView.findViewById<FrameLayout>(R.id.timeline_container)
    private val controlPauseImageView = controlsView.findViewById<ImageView>(R.id.control_pause)

    /**
     * Starts the pause icon in the state passed by the caller: the play icon when playback was
     * left paused, otherwise the pause icon. This block runs in declaration order, after
     * controlPauseImageView is assigned.
     */
    init {
        if (isPauseClicked) {
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_play)
        } else {
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
        }
    }

    /**
     * Shown only while the last channel is muted; tapping it unmutes through setLastChannelMuted,
     * which also hides it again.
     */
    private val unMuteButton = controlsView.findViewById<ImageView>(R.id.unmute_button).apply {
        setOnClickListener { setLastChannelMuted(false) }
    }
    private val fullScreenImageView =
        controlsView.findViewById<ImageView>(R.id.fullscreen_image_view).apply {
            setOnClickListener { listener?.onFullScreenButtonClicked() }
        }

    private val googleCastTextView =
        controlsView.findViewById<TextView>(R.id.textGoogleCast)

    private val onlySoundIcon =
        controlsView.findViewById<ImageView>(R.id.sound_image_view).apply {
            setOnClickListener { listener?.onlySound() }
        }
    private val ratingTextView =
        controlsView.findViewById<TextView>(R.id.age_text_view)

    /**
     * Made visible here only on tablets; on other devices it keeps the visibility from the layout.
     * switchOnlySound also toggles it, again only on tablets.
     */
    private val cropIcon = controlsView.findViewById<ImageView>(R.id.crop_icon).apply {
        setOnClickListener { listener?.onCropClicked() }
    }.apply {
        if (controlsView.context.isTablet()) visibility = View.VISIBLE
    }

    /**
     * Hidden at creation when the device cannot use picture-in-picture; setChannel recomputes this
     * for each channel.
     */
    private val pipIcon = controlsView.findViewById<ImageView>(R.id.buttonImageInImage).apply {
        setOnClickListener { listener?.startPictureInPicture() }
    }.apply {
        if (!Utils.isPipAvailable(context)) visibility = View.GONE
    }

    private val qualityButton = controlsView.findViewById<View>(R.id.buttonQuality).apply {
        setOnClickListener { listener?.showQuality() }
    }

    private val continuePlayButton = controlsView.findViewById<View>(R.id.continuePlayCurrentChannel).apply {
        setOnClickListener { listener?.continuePlay() }
    }

    /**
     * Holds the most recent EPG progress animation started by setProgram.
     */
    private var timelineAnimator: ValueAnimator? = null

    //Set on click at pause

    init {
        // The icon and auto-hide timeout are set inside playerControlView.post, so the callback's
        // result is applied on the view's UI thread. A 5000 ms timeout lets the controls hide
        // while playing; -1 keeps them on screen while paused.
        controlPauseImageView.setOnClickListener {
            listener?.onPauseClicked { playing ->
                playerControlView.post {
                    if (playing) {
                        controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
                        playerControlView.showTimeoutMs = 5000
                    } else {
                        controlPauseImageView.setImageResource(R.drawable.player_controller_ic_play)
                        playerControlView.showTimeoutMs = -1
                    }
                }
            }
        }
    }

    override fun setContinuePlayVisibility(visibility: Int) {
        continuePlayButton.visibility = visibility
    }

    /**
     * onlySound is read before the base call, so leaving sound-only mode restores the pause icon.
     * Sound-only mode shows its own icon and, on tablets, hides the crop button.
     */
    override fun switchOnlySound(switch: Boolean) {
        if (onlySound && !switch) {
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
        }
        super.switchOnlySound(switch)
        if (cropIcon.context.isTablet()) {
            cropIcon.visibility = if (switch) View.GONE else View.VISIBLE
        }
        onlySoundIcon.visibility = if (switch) View.VISIBLE else View.GONE
    }

    override fun updateCropIcon(full: Boolean) {
        cropIcon.setImageResource(
            if (full) R.drawable.player_controller_crop_full else R.drawable.player_controller_crop_def
        )
    }

    override fun setQualityVisibility(visibility: Int) {
        super.setQualityVisibility(visibility)
        qualityButton.visibility = visibility
    }

    override fun setLastChannelMuted(mute: Boolean) {
        super.setLastChannelMuted(mute)

        unMuteButton.visibility = if (mute) View.VISIBLE else View.GONE
    }

    /**
     * Only a DataState.Data whose currentEpg is non-null shows a program. Every other state, or a
     * null currentEpg, falls to the clearing branch.
     */
    override fun setProgram(epg: DataState<PairEpgData>) {
        val currentEpg = when (epg) {
            is DataState.Data -> {
                epg.item.currentEpg
            }

            else -> null
        }

        if (currentEpg != null) {
            // Posted so the container has been laid out and its width is known. The bar width is
            // the container width divided by 100, times the progress. For example, a 400 px
            // container at progress 25 gives 4 × 25 = 100 px, animated from the bar's current
            // width over 250 ms. A null progress animates the bar to zero.
            timelineContainer.post {
                epgInformation.text = currentEpg.title
                epgInformation.visibility = View.VISIBLE
                setProgramRating(currentEpg)

                val params = timelineView.layoutParams
                val widthScaleWidth = timelineContainer.width.toFloat() / 100
                val epgProgress = currentEpg.progress ?: 0

                timelineAnimator = ValueAnimator.ofInt(timelineView.measuredWidth, (widthScaleWidth * epgProgress).toInt())
                timelineAnimator?.addUpdateListener { valueAnimator ->
                    params.width = valueAnimator.animatedValue as Int
                    timelineView.layoutParams = params
                }
                timelineAnimator?.duration = 250
                timelineAnimator?.start()
            }
        } else {
            // Cleared at once, without posting or animating. INVISIBLE keeps the text's space in
            // the layout while the bar drops to zero width.
            epgInformation.text = ""
            epgInformation.visibility = View.INVISIBLE
            setProgramRating(null)
            val params = timelineView.layoutParams
            params.width = 0
            timelineView.layoutParams = params
        }
    }

    /**
     * The formatted rating gets a leading comma and space. Without an EPG item or a rating, the
     * view is set to GONE.
     */
    @SuppressLint("SetTextI18n")
    private fun setProgramRating(data: EpgData?) {
        if (data != null && data.rating != null) {
            val ratingText =
                String.format(
                    ratingTextView.resources.getString(R.string.fragment_player_rating),
                    data.rating.toString()
                )
            ratingTextView.text = ", $ratingText"
            ratingTextView.visibility = View.VISIBLE
        } else {
            ratingTextView.visibility = View.GONE
        }
    }

    override fun setCastStatus(visible: Boolean) {
        googleCastTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showPauseButton() {
        controlPauseImageView.visibility = View.VISIBLE
    }

    override fun hidePauseButton() {
        controlPauseImageView.visibility = View.GONE
    }

    override fun showControlView() {
        playerControlView.show()
    }

    override fun hideControlView() {
        playerControlView.hide()
    }

    override fun notifyChannelListChanged(channels: MutableList<ChannelData>) {

    }

    override fun switchSubtitles(isEnable: Boolean, isAuto: Boolean) {
        // no subtitles
    }

    /**
     * Uses the same listener round trip as the pause icon's click handler, but applies the result
     * directly instead of posting it. It also makes the icon clickable only while playing.
     */
    override fun pausePlayer() {
        listener?.onPauseClicked { playing ->
            controlPauseImageView.isClickable = playing
            if (playing) {
                controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
                playerControlView.showTimeoutMs = 5000
            } else {
                controlPauseImageView.setImageResource(R.drawable.player_controller_ic_play)
                playerControlView.showTimeoutMs = -1
            }
        }
    }

    /**
     * Casting is set up only when a cast helper exists and the channel does not use the web view
     * player. The route button comes from the listener and may be null. Its parent is shown after
     * initializeCast, or hidden in the other branch.
     */
    private fun initializeCastFunction(channelData: ChannelData) {
        if (cast != null && !channelData.isUseWebViewPlayer) {
            var mediaRouteButton: MediaRouteButton? = null
            if (listener != null) mediaRouteButton = listener?.getMiniCastButton()
            if (mediaRouteButton != null) {
                CastButtonFactory.setUpMediaRouteButton(mediaRouteButton.context, mediaRouteButton)
            }
            cast!!.initializeCast(channelData)

            ((mediaRouteButton?.parent) as View?)?.visibility = View.VISIBLE

        } else {
            val mediaRouteButton = listener?.getMiniCastButton()
            ((mediaRouteButton?.parent) as View?)?.visibility = View.GONE
        }
    }

    override fun setChannel(channel: ChannelData) {
        // False for the first channel, when currentChannel is null, and when the same channel id
        // is set again; only a real switch resets the pause icon below.
        val isChannelNew = currentChannel?.id != channel.id && currentChannel != null

        currentChannel = channel
        // Re-applies the current sound-only mode so the icons match after the channel change.
        switchOnlySound(onlySound)

        channelNameTextView.text = channel.ruName

        // Picture-in-picture is offered only for non-web-view channels, outside sound-only mode,
        // on devices that support it.
        pipIcon.visibility = if (!channel.isUseWebViewPlayer &&
            !onlySound &&
            Utils.isPipAvailable(pipIcon.context)
        ) View.VISIBLE
        else View.GONE

        // Switching to a web view channel stops any active cast session and updates the listener
        // and the cast label.
        if (channel.isUseWebViewPlayer && cast?.isPlaying() == true) {
            cast!!.forceStop()
            listener?.onCastStop()
            setCastStatus(false)
        }

        if (isChannelNew) controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)

        // Restores auto-hide, which a pause may have set to -1.
        playerControlView.showTimeoutMs = 5000

        // Cast setup runs last, after currentChannel is assigned and any cast stop above has
        // happened.
        initializeCastFunction(channel)
    }
}
