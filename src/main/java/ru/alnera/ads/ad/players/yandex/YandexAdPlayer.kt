/*
 * Plays one Yandex instream ad inside the BaseAdPlayer lifecycle and reports its progress to
 * AdsReporter. Commands arrive through setActionPlayer and run on the main thread. PREPARE binds
 * the InstreamAd to the container view through an InstreamAdBinder, with YandexVideoAdPlayer as
 * the ad player and this class as the content player, and START then begins playback. The SDK and
 * YandexVideoAdPlayer call back here for start, quartiles and errors, and each report uses the
 * blockPalace from the latest action. Teardown goes through destroyAd, which stops the video
 * player and detaches the window layout listener before the base cleanup.
 */
package ru.alnera.ads.ad.players.yandex

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdBinder
import com.yandex.mobile.ads.instream.player.content.VideoPlayer
import com.yandex.mobile.ads.instream.player.content.VideoPlayerListener
import alnera.ru.android_ads.R
import ru.alnera.ads.ad.loaders.base.PlayerAction
import ru.alnera.ads.ad.players.base.BaseAdContainer
import ru.alnera.ads.ad.players.base.BaseAdPlayer
import ru.alnera.ads.ad.players.base.NextCallStartPlayingState
import ru.alnera.ads.ad.players.base.NextChachePreparing
import ru.alnera.ads.ad.players.base.NextPlayingDone
import ru.alnera.ads.ad.players.base.NextPlayingPause
import ru.alnera.ads.ad.players.base.NextResumeAfterPause
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.statistic.AdsReporter
import ru.alnera.ads.statistic.Quartile
import ru.alnera.ads.statistic.enums.Block
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.statistic.valvoro.ValvoroParamsData
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.AdsTuning

/**
 * Acts both as the callback receiver for YandexVideoAdPlayer and as the content VideoPlayer given
 * to the SDK. No real video stands behind the content side: volume is fixed at 1, position and
 * duration are 0, and pause and resume only log.
 */
class YandexAdPlayer(
    private val appCompatActivity: AppCompatActivity,
    dataSlot: DataSlot,
    adIndex: Int,
    isValvoro: Boolean,
    private val instreamAd: InstreamAd,
    fullScreenBlock: FullScreenBlock,
    val valvoroParamsData: ValvoroParamsData
) : BaseAdPlayer(
    fullScreenBlock,
    dataSlot,
    adIndex,
    isValvoro,
), YandexVideoAdPlayer.AdPlayerCallback, VideoPlayer {

    private val TAG = "ads_yandex_player"

    override val baseAdContainer: BaseAdContainer
        get() = yandexAdContainer

    /**
     * Property initializers run in declaration order, so the inflater must come before the
     * container and the container before yandexVideoAdPlayer, which takes its player view.
     */
    private val layoutInflater: LayoutInflater = appCompatActivity.layoutInflater

    private val yandexAdContainer = YandexAdContainer(
        layoutInflater,
        R.layout.yandex_player_container,
    )

    /**
     * Playback volume comes from fullScreenBlock.volumeLevel when the player is built; it is not
     * read again here.
     */
    private val yandexVideoAdPlayer = YandexVideoAdPlayer(
        appCompatActivity,
        yandexAdContainer.getPlayerView(),
        fullScreenBlock.volumeLevel
    )
    /**
     * Stays null until a PREPARE action runs on the main thread.
     */
    private var instreamAdBinder: InstreamAdBinder? = null
    /**
     * Set by the SDK through setVideoPlayerListener; prepareVideo answers through it at once.
     */
    private var videoPlayerListener: VideoPlayerListener? = null
    /**
     * Kept so the listener can be removed before a new one is added in onAdStarted, and removed
     * again in destroyAd.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    override suspend fun getRemainDuration(): Long {
        return yandexVideoAdPlayer.getRemainDuration()
    }

    init {
        yandexAdContainer.getPlayerView().isFocusable = true
        yandexVideoAdPlayer.setAdPlayerCallback(this)
        // onFirstFrame is read when the frame renders, not at registration, so a value assigned
        // later still takes effect; if it is null, nothing happens.
        yandexVideoAdPlayer.setOnFirstFrameRendered {
            onFirstFrame?.let { it() }
        }
    }

    override fun setActionPlayer(playerAction: PlayerAction, blockPalace: BlockPalace, isBackCall: Boolean) {
        // Any action on a destroyed player is only logged and dropped, before the base class sees
        // it.
        if (isDestroyed) {
            AdsLogger.d(TAG, "Заблокирована попытка взаимодействия с уничтоженным плеером. action: $playerAction hashCode: ${hashCode()}")
            return
        }
        // PAUSE and RESUME may repeat freely. Any other action already in playerActionPull is
        // dropped, so a second START or DESTROY does nothing.
        if (playerAction != PlayerAction.PAUSE && playerAction != PlayerAction.RESUME) {
            if (playerActionPull.contains(playerAction)) {
                AdsLogger.d(TAG, "Заблокирована попытка повторного действия на плеер. Action: $playerAction hashCode: ${hashCode()}")
                return
            }
        }
        // The base bookkeeping runs at once on the caller's thread, while the player work below
        // runs later.
        super.setActionPlayer(playerAction, blockPalace, isBackCall)
        AdsLogger.e(TAG, "Set action: $playerAction")
        // Stored before posting, so the posted work and every later SDK callback use the place
        // from this latest call.
        this.blockPalace = blockPalace
        // All player and view work is posted to the main looper, so it runs after this method
        // returns, even when the caller is already on the main thread.
        Handler(Looper.getMainLooper()).post {
            when (playerAction) {
                PlayerAction.START -> {
                    // callToStart and the status are set before play(), so they are already in
                    // place when the SDK starts reporting.
                    callToStart = true
                    changeStatus(NextCallStartPlayingState())
                    yandexVideoAdPlayer.play()
                }
                PlayerAction.RESUME -> {
                    yandexVideoAdPlayer.resume()
                    changeStatus(NextResumeAfterPause())
                }
                PlayerAction.PAUSE -> {
                    yandexVideoAdPlayer.pause()
                    changeStatus(NextPlayingPause())
                }
                PlayerAction.DESTROY -> {
                    destroyAd(false, valvoroParamsData)
                }
                PlayerAction.PREPARE -> {
                    // The binder receives yandexVideoAdPlayer as the ad player and this class as
                    // the content player, and it is kept so it lives as long as this player.
                    instreamAdBinder = InstreamAdBinder(
                        appCompatActivity.applicationContext,
                        instreamAd,
                        yandexVideoAdPlayer,
                        this@YandexAdPlayer
                    ).apply {
                        bind(yandexAdContainer.getInstreamAdView())
                        // Playback events go to a listener that captures the blockPalace of this
                        // PREPARE call.
                        setVideoAdPlaybackListener(YandexAdPlaybackListener(this@YandexAdPlayer, blockPalace))
                    }
                }
                PlayerAction.PREPARING -> {
                    changeStatus(NextChachePreparing())
                }
            }
        }
    }

    override fun getVolume(): Float = 1f

    override fun getVideoPosition(): Long = 0L

    override fun getVideoDuration(): Long = 0L

    override fun onAdStarted() {
        AdsLogger.e(TAG, "onAdStarted")

        // One show report is sent each time the SDK signals that the ad started.
        AdsReporter.reportShow(
            fullScreenBlock = fullScreenBlock,
            dataSlot = dataSlot,
            statisticBlock = Block.VIDEO,
            blockPalace = blockPalace,
            isValvoro = isValvoro,
            valvoroParamsData = valvoroParamsData
        )

        // Adapts the SDK's ad controls for TV: hides mute, makes skip and feedback focusable
        appCompatActivity.window.decorView.removeOnLayoutChangeListener(layoutChangeListener)
        layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val decorView = appCompatActivity.window.decorView
            // This listener runs on every layout pass of the window, so the TV adjustments are
            // reapplied whenever the SDK re-creates or re-lays out its controls. It replaces the
            // previous ad's listener and is removed when the player is destroyed.
            val instreamMuteButton = decorView.findViewById<View>(R.id.instream_mute)
            // The mute button is hidden only in TV mode; on other devices it stays as the SDK set
            // it.
            instreamMuteButton?.let { if (AdsTuning.isTvMode) it.visibility = View.GONE }
            val instreamSkipButton = decorView.findViewById<View>(R.id.instream_skip)
            instreamSkipButton?.let { skipBtn ->
                if (AdsTuning.isTvMode) {
                    skipBtn.isFocusable = true
                    // Hiding every child leaves only the selector background visible, so the
                    // button's look comes from that drawable.
                    skipBtn.background = decorView.resources.getDrawable(R.drawable.yandex_video_ads_selector_skip)
                    (skipBtn as? ViewGroup)?.let { group ->
                        for (i in 0 until group.childCount) {
                            val child = group.getChildAt(i)
                            child.visibility = View.GONE
                        }
                    }
                }
                // This runs on each layout pass, so while the skip button is visible on TV, focus
                // is requested again each time and stays on it.
                if (skipBtn.visibility == View.VISIBLE) {
                    if (AdsTuning.isTvMode) {
                        skipBtn.requestFocus()
                    }
                }
            }
            // Unlike mute and skip, the feedback button is made focusable and restyled on every
            // device, not only in TV mode.
            val aboutButton = decorView.findViewById<View>(R.id.feedback)
            aboutButton?.let { button ->
                button.isFocusable = true
                button.background = ContextCompat.getDrawable(appCompatActivity, R.drawable.bg_selector_button_about)
            }
        }
        appCompatActivity.window.decorView.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Only logs; playback status is left unchanged.
     */
    override fun onLoadingTooLong() {
        AdsLogger.e(TAG, "onLoadingTooLong")
    }

    /**
     * Each quartile is reported separately, with the same slot and place data as the show report.
     */
    override fun onAdFirstQuatile() {
        AdsLogger.e(TAG, "onAdFirstQuatile")
        AdsReporter.reportQuartile(
            quartile = Quartile.FIRST,
            fullScreenBlock = fullScreenBlock,
            blockPalace = blockPalace,
            isValvoro = isValvoro,
            dataSlot = dataSlot,
            valvoroParamsData = valvoroParamsData
        )
    }


    override fun onAdMidQuartile() {
        AdsLogger.e(TAG, "onAdMidQuartile")
        AdsReporter.reportQuartile(
            quartile = Quartile.MIDPOINT,
            fullScreenBlock = fullScreenBlock,
            blockPalace = blockPalace,
            isValvoro = isValvoro,
            dataSlot = dataSlot,
            valvoroParamsData = valvoroParamsData
        )
    }

    override fun onAdThirdQuatile() {
        AdsLogger.e(TAG, "onAdThirdQuatile")
        AdsReporter.reportQuartile(
            quartile = Quartile.THIRD,
            fullScreenBlock = fullScreenBlock,
            blockPalace = blockPalace,
            isValvoro = isValvoro,
            dataSlot = dataSlot,
            valvoroParamsData = valvoroParamsData
        )
    }

    override fun onAdEndQuatile() {
        AdsLogger.e(TAG, "onAdEndQuatile")
        AdsReporter.reportQuartile(
            quartile = Quartile.END,
            fullScreenBlock = fullScreenBlock,
            blockPalace = blockPalace,
            isValvoro = isValvoro,
            dataSlot = dataSlot,
            valvoroParamsData = valvoroParamsData
        )
    }

    override fun onShowError(error: String?) {
        AdsLogger.e(TAG, "onShowError")
        // A null error is reported as "unknown error".
        val errorText = error ?: "unknown error"
        // The status moves to done before the error is reported, so playback ends even if
        // reporting fails.
        changeStatus(NextPlayingDone())

        AdsReporter.reportErrorShow(
            fullScreenBlock = fullScreenBlock,
            method = errorText,
            blockPalace = blockPalace,
            dataSlot = dataSlot,
            isValvoro = isValvoro,
            valvoroParamsData = valvoroParamsData
        )
    }

    override fun pauseVideo() {
        AdsLogger.e(TAG, "pauseVideo")
    }

    /**
     * The content player has nothing to load, so it reports itself prepared at once; if no
     * listener is set yet, the call does nothing.
     */
    override fun prepareVideo() {
        AdsLogger.e(TAG, "prepareVideo")
        videoPlayerListener?.onVideoPrepared()
    }

    override fun resumeVideo() {
        AdsLogger.e(TAG, "resumeVideo")
    }

    /**
     * A null listener clears the stored one, after which prepareVideo notifies no one.
     */
    override fun setVideoPlayerListener(listener: VideoPlayerListener?) {
        videoPlayerListener = listener
    }

    override fun emulateSkip(timeLimit: Long?) {
        // The skip is handled before teardown, and both use the constructor's valvoroParamsData.
        skipAd(false, valvoroParamsData = valvoroParamsData, timeLimit = timeLimit)
        destroyAd(false, valvoroParamsData)
    }

    override fun destroyAd(isBackCall: Boolean, valvoroParamsData: ValvoroParamsData) {
        // The video player is stopped and the layout listener detached before the base class
        // finishes destruction.
        yandexVideoAdPlayer.destroy()
        appCompatActivity.window.decorView.removeOnLayoutChangeListener(layoutChangeListener)
        super.destroyAd(isBackCall, valvoroParamsData)
    }

    /**
     * This overload always uses the valvoroParamsData given to the constructor.
     */
    override fun destroyAd(isBackCall: Boolean) {
        destroyAd(isBackCall, valvoroParamsData)
    }
}
