/*
 * Builds a D-pad driven TV player overlay by inflating a layout into the given container. It wires
 * each button to the inherited listener and renders the channel, EPG, progress and time data that
 * the overridden methods receive. Showing and hiding is handed to an ExoPlayer PlayerControlView.
 * Focus on any wired control, or a user seek, calls show(), and pause callbacks switch its
 * auto-hide timeout so the paused state stays on screen. One seek bar is shared by EPG progress,
 * upload progress and archive seeking, and setArchiveSeekEnabled decides whether the user can move
 * it.
 */
package alnera.ru.ctv.ui.player.controls

import android.graphics.PorterDuff
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ui.PlayerControlView

import alnera.ru.common.domain.models.epg.EpgData
import alnera.ru.common.domain.models.epg.PairEpgData
import alnera.ru.common.domain.usecases.epg.CurrentEpgUseCase
import alnera.ru.common.domain.utils.DataState
import alnera.ru.ctv.R
import alnera.ru.ctv.ui.utils.TimeUtil
import alnera.ru.domain.models.playlist.ChannelData

class TVPlayerControls(
    controlsContainer: ViewGroup,
    currentEpgUseCase: CurrentEpgUseCase,
    private val isRtl: Boolean,
    isLocked: Boolean,
    private val isPauseClicked: Boolean
) : PlayerControls(controlsContainer, true, currentEpgUseCase, isLocked) {

    private val channelNameTextView: TextView
    private val epgInformation: TextView
    private val seekBarDuration: SeekBar
    private val epgRatingTextView: TextView
    private val nextEpgInformation: TextView
    private val nextEpgRatingTextView: TextView
    private val progressAllTimeTextView: TextView
    private val controlNextImageView: ImageView
    private val controlPrevImageView: ImageView
    private val controlPauseImageView: ImageView
    private val favIcon: ImageView
    private val favContainer: View
    private val reportImageView: View
    private val backIconView: View
    private val epgIconView: View
    private val subtitlesContainer: View
    private val subtitlesIcon: ImageView
    private val cropIcon: ImageView
    private val cropContainer: View
    private val qualityContainer: View
    private val muteIconView: View
    private val continuePlayButton: View
    private val playerControlView: PlayerControlView

    /**
     * Installed only while archive seek is enabled. It reacts only to fromUser changes, so
     * progress written by setCurrentEpg or updateUploadProgress never triggers a seek. Each user
     * move also calls showControlView, which keeps the overlay up while seeking.
     */
    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                if (seekBar != null) {
                    // The value lies in 0..100 because the init block sets max to 100.
                    listener?.onArchiveSeek(seekBar.progress)
                }
                showControlView()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    }

    init {
        // With a non-null root the layout is attached to controlsContainer and the container is
        // returned, so every findViewById below searches the inflated controls inside it.
        val view = View.inflate(
            controlsContainer.context,
            R.layout.player_controls_tv,
            controlsContainer
        )

        channelNameTextView = view.findViewById(R.id.programInformation)
        epgInformation = view.findViewById(R.id.epgInformation)
        seekBarDuration = view.findViewById(R.id.seek_bar_duration)
        // Progress values are positions out of 100; for example, 50 fills half the bar.
        seekBarDuration.max = 100
        epgRatingTextView = view.findViewById(R.id.ratingInformation)
        nextEpgInformation = view.findViewById(R.id.epgNextInformation)
        nextEpgRatingTextView = view.findViewById(R.id.nextRatingInformation)
        progressAllTimeTextView = view.findViewById(R.id.progress_all_time)

        controlNextImageView = view.findViewById(R.id.control_next)
        controlPrevImageView = view.findViewById(R.id.control_prev)
        controlPauseImageView = view.findViewById(R.id.control_pause)

        // The starting icon reflects the paused state passed in: when paused, the play icon is
        // shown.
        if (isPauseClicked) {
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_play)
        } else {
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
        }

        controlNextImageView.setOnClickListener {
            listener?.onNextClicked()
        }

        // D-pad direction is mirrored in right-to-left layouts
        val nextKeyCode = if (isRtl) {
            KeyEvent.KEYCODE_DPAD_LEFT
        } else {
            KeyEvent.KEYCODE_DPAD_RIGHT
        }

        // A click fires only on ACTION_DOWN of the mapped key, so a held key, which repeats
        // ACTION_DOWN, clicks repeatedly. Returning false leaves the event unconsumed, so normal
        // focus movement still happens.
        controlNextImageView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == nextKeyCode) {
                    controlNextImageView.performClick()
                }
            }

            false
        }

        val prevKeyCode = if (isRtl) {
            KeyEvent.KEYCODE_DPAD_RIGHT
        } else {
            KeyEvent.KEYCODE_DPAD_LEFT
        }

        // Mirrors the next-button handler: in LTR, LEFT clicks prev; in RTL, RIGHT does.
        controlPrevImageView.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == prevKeyCode) {
                    controlPrevImageView.performClick()
                }
            }

            false
        }

        controlPrevImageView.setOnClickListener {
            listener?.onPrevClicked()
        }

        favIcon = view.findViewById(R.id.favourite_button)
        // The favourite container is forced visible whatever the layout declares.
        favContainer = view.findViewById<View>(R.id.favourite_container).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                listener?.onFavouriteClicked()
            }
        }

        reportImageView = view.findViewById<View>(R.id.report_container).apply {
            setOnClickListener {
                listener?.showReport()
            }
        }

        backIconView = view.findViewById<View>(R.id.back_icon).apply {
            setOnClickListener {
                listener?.onBackClicked()
            }
        }

        epgIconView = view.findViewById<View>(R.id.epg_container).apply {
            setOnClickListener {
                listener?.showEpg()
            }
        }

        subtitlesContainer = view.findViewById<View>(R.id.subtitles_container).apply {
            setOnClickListener {
                listener?.switchSubtitles()
            }
        }

        subtitlesIcon = view.findViewById(R.id.subtitles_image_view)
        cropIcon = view.findViewById(R.id.crop_icon)

        cropContainer = view.findViewById<View>(R.id.crop_container).apply {
            setOnClickListener {
                listener?.onCropClicked()
            }
        }

        qualityContainer = view.findViewById<View>(R.id.auto_container).apply {
            setOnClickListener {
                listener?.showQuality()
            }
        }

        muteIconView = view.findViewById<View>(R.id.mute_container).apply {
            setOnClickListener {
                // Toggles through the overridden setLastChannelMuted, so the base state and the
                // mute indicator visibility change together.
                setLastChannelMuted(!isMuted)
            }
        }

        continuePlayButton = view.findViewById<View>(R.id.continuePlayCurrentChannel).apply {
            setOnClickListener {
                listener?.continuePlay()
            }
        }

        playerControlView = view.findViewById(R.id.player_control_view)

        // The listener reports back a flag. True switches to the pause icon and a 5000 ms
        // auto-hide; false switches to the play icon and a negative timeout, which keeps the
        // controller shown until hide(). The update is posted so it runs on the view's UI thread.
        controlPauseImageView.setOnClickListener {
            listener?.onPauseClicked {
                playerControlView.post {
                    if (it) {
                        controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
                        playerControlView.setShowTimeoutMs(5000)
                    } else {
                        controlPauseImageView.setImageResource(R.drawable.player_controller_ic_play)
                        playerControlView.setShowTimeoutMs(-1)
                    }
                }
            }
        }

        // Each listed control re-shows the controller when it gains focus, so D-pad navigation
        // keeps the overlay alive. muteIconView is not in this list.
        addFocusChangeListener(
            controlPauseImageView,
            backIconView,
            seekBarDuration,
            continuePlayButton,
            favContainer,
            reportImageView,
            subtitlesContainer,
            cropContainer,
            epgIconView,
            qualityContainer,
            controlPrevImageView,
            controlNextImageView
        )
    }

    private fun addFocusChangeListener(vararg views: View) {
        views.forEach { view ->
            view.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    showControlView()
                }
            }
        }
    }

    override fun getPlayerControlView(): PlayerControlView {
        return playerControlView
    }

    /**
     * The mute view works as an indicator: it is visible only while muted and gone otherwise.
     */
    override fun setLastChannelMuted(isMuted: Boolean) {
        super.setLastChannelMuted(isMuted)
        muteIconView.visibility = if (isMuted) View.VISIBLE else View.GONE
    }

    override fun showControlView() {
        playerControlView.show()
    }

    override fun hideControlView() {
        playerControlView.hide()
    }

    /**
     * Unlike the click path, this callback is not posted. It also sets clickability to the flag,
     * so a false result leaves the pause button unclickable until a later true result.
     */
    override fun pausePlayer() {
        listener?.onPauseClicked {
            controlPauseImageView.isClickable = it
            if (it) {
                controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
                playerControlView.setShowTimeoutMs(5000)
            } else {
                controlPauseImageView.setImageResource(R.drawable.player_controller_ic_play)
                playerControlView.setShowTimeoutMs(-1)
            }
        }
    }

    override fun setChannel(channel: ChannelData) {
        // A change is detected only when a previous channel exists and the ids differ. On the
        // first call currentChannel is null, so the icon set from isPauseClicked is kept.
        val isChannelChanged =
            (currentChannel?.id != channel.id) && currentChannel != null

        currentChannel = channel

        setChannelName(channel = channel)

        if (isChannelChanged) {
            // Switching to another channel resets the button to the pause icon.
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
        }

        val favResIcon =
            if (channel.fav) R.drawable.channels_ic_favourite_on else R.drawable.channels_ic_favourite_off
        favIcon.setImageResource(favResIcon)

        // The white SRC_ATOP filter is applied to both the on and the off icon, replacing their
        // own colours.
        with(favIcon) {
            drawable.setColorFilter(resources.getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun setProgram(epg: DataState<PairEpgData>) {
        // Any state other than Data clears both the current and the next EPG lines.
        if (epg is DataState.Data) {
            setCurrentEpg(epgData = epg.item.currentEpg)
            setNextEpg(nextEpgData = epg.item.nextEpg)
        } else {
            setCurrentEpg(epgData = null)
            setNextEpg(nextEpgData = null)
        }
    }


    override fun switchSubtitles(isVisible: Boolean, isEnabled: Boolean) {
        subtitlesIcon.setImageResource(
            if (isEnabled) R.drawable.player_controller_ic_subs_fill
            else R.drawable.player_controller_ic_subs
        )

        // The container and the icon are hidden or shown together; the icon choice depends only on
        // isEnabled.
        subtitlesContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
        subtitlesIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun updateCropIcon(isFull: Boolean) {
        cropIcon.setImageResource(
            if (isFull) R.drawable.player_controller_crop_full
            else R.drawable.player_controller_crop_def
        )
    }

    /**
     * Casting has no control on this overlay.
     */
    override fun setCastStatus(enabled: Boolean) {}

    private fun setCurrentEpg(epgData: EpgData?) {
        if (epgData != null) {
            epgInformation.text = epgData.title
            epgInformation.visibility = View.VISIBLE
            setProgramRating(epgRatingTextView, epgData)
        } else {
            // INVISIBLE keeps the line's space in the layout, while the next-EPG line below uses
            // GONE and collapses.
            epgInformation.visibility = View.INVISIBLE
            epgInformation.text = ""
            setProgramRating(epgRatingTextView, null)
        }
        val progress = epgData?.progress

        // The bar appears only when the program has a progress value; a program without one hides
        // it but keeps its space.
        if (epgData != null && progress != null) {
            seekBarDuration.progress = progress
            seekBarDuration.visibility = View.VISIBLE
        } else {
            seekBarDuration.visibility = View.INVISIBLE
        }
    }

    /**
     * Writes to the same bar as setCurrentEpg, so whichever of the two runs last decides what it
     * shows.
     */
    override fun updateUploadProgress(progress: Int?) {
        if (progress != null) {
            seekBarDuration.progress = progress
            seekBarDuration.visibility = View.VISIBLE
        } else {
            seekBarDuration.visibility = View.INVISIBLE
        }
    }

    private fun setNextEpg(nextEpgData: EpgData?) {
        if (nextEpgData != null) {
            nextEpgInformation.text = getNextProgram(nextEpgData)
            nextEpgInformation.visibility = View.VISIBLE
        } else {
            nextEpgInformation.visibility = View.GONE
            nextEpgInformation.text = ""
        }

        setProgramRating(nextEpgRatingTextView, nextEpgData)
    }

    private fun setChannelName(channel: ChannelData) {
        // For example, number 5 and ruName "News" give "5. News". The span covers indices 0 to 2,
        // the first dot plus one, which colours "5." only.
        channelNameTextView.text = if (channel.number != null) {
            val channelName = SpannableString(
                "${channel.number}. ${channel.ruName}"
            ) as Spannable

            // Highlight the channel number prefix, including the dot
            channelName.setSpan(
                ForegroundColorSpan(channelNameTextView.resources.getColor(R.color.colorTextNumberOfChannel)),
                0,
                channelName.toString().indexOf(".", 0, false) + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            channelName
        } else {
            channel.ruName
        }
    }

    /**
     * Nothing to update here.
     */
    override fun updateSelectedPosition(channel: ChannelData) {}

    override fun hidePauseButton() {
        controlPauseImageView.visibility = View.GONE
    }

    override fun showPauseButton() {
        controlPauseImageView.visibility = View.VISIBLE
    }

    override fun notifyChannelListChanged(channels: List<ChannelData>) {
        // The next and prev buttons need at least two channels; an empty or single-channel list
        // hides both.
        controlNextImageView.visibility = if (channels.size > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }

        controlPrevImageView.visibility = if (channels.size > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * After the base handling, focus lands on the pause button, which in turn shows the controller
     * through its focus listener.
     */
    override fun requestFocus() {
        super.requestFocus()
        controlPauseImageView.requestFocus()
    }

    override fun requestFocusOnQuality() {
        qualityContainer.requestFocus()
    }

    override fun requestFocusOnEpg() {
        epgIconView.requestFocus()
    }

    /**
     * Shows the overlay, moves focus to the next button and clicks it, so listener.onNextClicked
     * runs the same way as for a D-pad press.
     */
    override fun clickNext() {
        super.clickNext()
        showControlView()
        controlNextImageView.requestFocus()
        controlNextImageView.performClick()
    }

    /**
     * Same sequence as clickNext, using the prev button and onPrevClicked.
     */
    override fun clickPrev() {
        super.clickPrev()
        showControlView()
        controlPrevImageView.requestFocus()
        controlPrevImageView.performClick()
    }

    override fun setQualityVisibility(visibility: Int) {
        super.setQualityVisibility(visibility)
        qualityContainer.visibility = visibility
    }

    override fun setContinuePlayVisibility(visibility: Int) {
        continuePlayButton.visibility = visibility
        // When the continue-play button appears, the pause button is reset to its pause icon;
        // hiding the button leaves the icon as it was.
        if (visibility == View.VISIBLE) {
            controlPauseImageView.setImageResource(R.drawable.player_controller_ic_pause)
        }
    }

    override fun setArchiveSeekEnabled(enabled: Boolean) {
        // When enabled, the bar can take focus and clicks, gets the user listener and a visible
        // thumb.
        if (enabled) {
            seekBarDuration.isEnabled = true
            seekBarDuration.isClickable = true
            seekBarDuration.isFocusable = true

            seekBarDuration.setOnSeekBarChangeListener(seekBarChangeListener)

            val thumbDrawableId = R.drawable.bg_timber_tv
            seekBarDuration.thumb = ContextCompat.getDrawable(seekBarDuration.context, thumbDrawableId)
        } else {
            // When disabled, removing the listener and the thumb leaves a display-only progress
            // bar.
            seekBarDuration.isEnabled = false
            seekBarDuration.isClickable = false
            seekBarDuration.isFocusable = false

            seekBarDuration.setOnSeekBarChangeListener(null)

            seekBarDuration.thumb = null
        }
    }

    override fun updateArchiveTime(currentPosition: Long, totalDuration: Long) {
        // A zero or negative duration hides the text, which avoids printing times for an unknown
        // length. Otherwise both values go through TimeUtil.formatTime and are joined with " / ".
        if (totalDuration > 0) {
            progressAllTimeTextView.text = "${TimeUtil.formatTime(currentPosition)} / ${TimeUtil.formatTime(totalDuration)}"
            progressAllTimeTextView.visibility = View.VISIBLE
        } else {
            progressAllTimeTextView.visibility = View.GONE
        }
    }

    override fun updateRemainingTime(remainingTimeMs: Long) {
        // Shares the text view with updateArchiveTime, so the later call wins; a positive
        // remaining time is shown with a leading minus sign.
        if (remainingTimeMs > 0) {
            progressAllTimeTextView.text = "-${TimeUtil.formatTime(remainingTimeMs)}"
            progressAllTimeTextView.visibility = View.VISIBLE
        } else {
            progressAllTimeTextView.visibility = View.GONE
        }
    }
}
