/*
 * Adapts an InternalVideo to the BaseAdPlayer contract so the shared ad pipeline can drive it. The
 * listener installed at construction turns video events into statistics reports and status
 * changes. In the other direction, setActionPlayer turns pipeline actions into status changes and
 * start, pause or resume calls on the video. Every callback and action checks isDestroyed first,
 * and destruction detaches the listener and drops the video.
 */
package ru.alnera.ads.ad.players.InternalVideo

import ru.alnera.ads.ad.enums.PlayErrors
import ru.alnera.ads.ad.loaders.base.PlayerAction
import ru.alnera.ads.ad.players.base.BaseAdContainer
import ru.alnera.ads.ad.players.base.BaseAdPlayer
import ru.alnera.ads.ad.players.base.NextCacheDone
import ru.alnera.ads.ad.players.base.NextCallStartPlayingState
import ru.alnera.ads.ad.players.base.NextPlayingDone
import ru.alnera.ads.ad.players.base.NextPlayingError
import ru.alnera.ads.ad.players.base.NextPlayingPause
import ru.alnera.ads.ad.players.base.NextResumeAfterPause
import ru.alnera.ads.ad.players.base.NextStartPlayingState
import ru.alnera.ads.api.domain.internalVideoContract.InternalVideo
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.statistic.AdsReporter
import ru.alnera.ads.statistic.enums.Block
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.statistic.valvoro.ValvoroParamsData
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.Timeout

class InternalVideoPlayer(
    dataSlot: DataSlot,
    adIndex: Int,
    fullScreenBlock: FullScreenBlock,
    isValvoro: Boolean,
    private val valvoroParamsData: ValvoroParamsData,
    internalVideo: InternalVideo
) : BaseAdPlayer(fullScreenBlock, dataSlot, adIndex, isValvoro) {

    /**
     * This is a nullable copy of the constructor argument, so destroyAd can release the video; the
     * init block uses the non-null parameter directly.
     */
    private var internalVideo: InternalVideo? = internalVideo

    init {
        internalVideo.setListener(
            object : InternalVideo.Listener {
                override fun onStarted() {
                    // Each callback returns early once the player is destroyed, so late video
                    // events neither report nor change status.
                    if (isDestroyed) return
                    AdsLogger.d(INTERNAL_VIDEO_PLAYER_LOG, "onStarted hashCode: ${hashCode()}")
                    AdsReporter.reportShow(
                        fullScreenBlock, dataSlot, Block.INTERNAL_VIDEO, blockPalace, isValvoro,
                        valvoroParamsData = valvoroParamsData
                    )
                    changeStatus(NextStartPlayingState())
                }

                override fun onCompleted() {
                    if (isDestroyed) return
                    AdsLogger.d(INTERNAL_VIDEO_PLAYER_LOG, "onCompleted hashCode: ${hashCode()}")
                    // Completion, click and skip all save the end time, which is skipped for
                    // MID35, before finishing.
                    saveInternalVideoAdEndTime()
                    changeStatus(NextPlayingDone())
                }

                override fun onError(isLoadingError: Boolean) {
                    if (isDestroyed) return
                    AdsLogger.d(INTERNAL_VIDEO_PLAYER_LOG, "onError isLoadingError=$isLoadingError hashCode: ${hashCode()}")
                    // Loading and display errors both map to PlayErrors.UNDEFINED; only the
                    // message tells them apart.
                    val message = if (isLoadingError) "internal video loading error" else "internal video displaying error"
                    changeStatus(NextPlayingError(PlayErrors.UNDEFINED, message, adIndex))
                }

                override fun onClicked() {
                    if (isDestroyed) return
                    AdsLogger.d(INTERNAL_VIDEO_PLAYER_LOG, "onClicked hashCode: ${hashCode()}")
                    AdsReporter.reportClick(fullScreenBlock, blockPalace, isValvoro, dataSlot, valvoroParamsData)
                    saveInternalVideoAdEndTime()
                    changeStatus(NextPlayingDone())
                }

                override fun onSkipped() {
                    if (isDestroyed) return
                    AdsLogger.d(INTERNAL_VIDEO_PLAYER_LOG, "onSkipped hashCode: ${hashCode()}")
                    saveInternalVideoAdEndTime()
                    // A skip does not become NextPlayingDone here; it goes through skipAd with the
                    // statistics parameters.
                    skipAd(valvoroParamsData = valvoroParamsData)
                }
            }
        )
    }

    override fun setActionPlayer(playerAction: PlayerAction, blockPalace: BlockPalace, isBackCall: Boolean) {
        when {
            isDestroyed -> {
                AdsLogger.d(
                    INTERNAL_VIDEO_PLAYER_LOG,
                    "Заблокирована попытка взаимодействия с уничтоженным плеером. Action: $playerAction hashCode: ${this@InternalVideoPlayer.hashCode()}"
                )
                return
            }

            // Any action other than PAUSE or RESUME is dropped once it is in playerActionPull, so
            // a repeated START does nothing, while pause and resume may alternate any number of
            // times.
            playerAction != PlayerAction.PAUSE && playerAction != PlayerAction.RESUME && playerActionPull.contains(playerAction) -> {
                AdsLogger.d(
                    INTERNAL_VIDEO_PLAYER_LOG,
                    "Заблокирована попытка повторного действия на плеер. Action: $playerAction hashCode: ${this@InternalVideoPlayer.hashCode()}"
                )
                return
            }

            else -> {
                super.setActionPlayer(playerAction, blockPalace, isBackCall)

                AdsLogger.e(INTERNAL_VIDEO_PLAYER_LOG, "Set action: $playerAction hashCode: ${this@InternalVideoPlayer.hashCode()}")
                // The placement from the latest accepted action is what saveInternalVideoAdEndTime
                // and the show and click reports read.
                this@InternalVideoPlayer.blockPalace = blockPalace
                when (playerAction) {
                    PlayerAction.PREPARE -> {
                        changeStatus(NextCacheDone())
                    }

                    PlayerAction.PAUSE -> {
                        changeStatus(NextPlayingPause())
                        internalVideo?.pause()
                    }

                    PlayerAction.RESUME -> {
                        changeStatus(NextResumeAfterPause())
                        internalVideo?.resume()
                    }

                    PlayerAction.PREPARING -> {
                        //Nothing to do
                    }

                    PlayerAction.START -> {
                        changeStatus(NextCallStartPlayingState())
                        internalVideo?.start()
                    }

                    PlayerAction.DESTROY -> {
                        // DESTROY goes through the two-argument destroyAd, which also detaches and
                        // destroys the video.
                        destroyAd(false, valvoroParamsData)
                    }
                }
            }
        }
    }

    /**
     * Returns null once destroyAd has released the video.
     */
    override suspend fun getRemainDuration(): Long? {
        return internalVideo?.getRemainDuration()
    }

    override fun emulateSkip(timeLimit: Long?) {
        // Saves the end time and runs skipAd with the optional timeLimit, and only then destroys
        // the player, which releases the video.
        if (isDestroyed) return
        saveInternalVideoAdEndTime()
        skipAd(false, valvoroParamsData, timeLimit = timeLimit)
        destroyAd(false, valvoroParamsData)
    }

    private fun saveInternalVideoAdEndTime() {
        // MID35 placements never record an internal-video end time in Timeout; every other
        // placement, including null, does.
        if (blockPalace != BlockPalace.MID35) Timeout.saveInternalVideoAdEndTime()
    }

    override fun destroyAd(isBackCall: Boolean) {
        // isBackCall is not passed on: both the base single-argument cleanup and the two-argument
        // overload below run with false.
        super.destroyAd(false)
        destroyAd(false, valvoroParamsData)
    }

    override fun destroyAd(isBackCall: Boolean, valvoroParamsData: ValvoroParamsData) {
        super.destroyAd(false, valvoroParamsData)
        // The listener is cleared before destroy so the video cannot call back into this player,
        // and the field is nulled so the safe calls above become no-ops.
        internalVideo?.run {
            setListener(null)
            destroy()
        }
        internalVideo = null
    }

    override fun getBaseAdContainer(): BaseAdContainer? = null

    companion object {
        private const val INTERNAL_VIDEO_PLAYER_LOG = "ads_internal_player"
    }
}
