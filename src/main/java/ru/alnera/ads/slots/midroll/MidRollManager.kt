/*
 * Drives mid-roll ad slots for a live stream: a parsed manifest yields a cue, the slot's property
 * decides whether it opens, and an open slot walks the configured ad pattern list to load blocks.
 * Two CountDownTimers bound the slot in time. The start timer fires after the cue delay plus the
 * pattern delay and hands a cached block to the player, and the stop timer then ends the slot
 * after the cue duration plus the same delay. Player cache and playing callbacks move the base
 * manager's state machine through prepare, ready, play, wait and end. A state-name string mirrored
 * from the state flow decides which of these steps may run.
 */
package ru.alnera.ads.slots.midroll

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow

import ru.alnera.ads.RepositoryManager
import ru.alnera.ads.ad.players.base.AdState
import ru.alnera.ads.api.domain.internalVideoContract.InternalVideoFactory
import ru.alnera.ads.enums.AdsPatterns
import ru.alnera.ads.enums.LgType
import ru.alnera.ads.events.StandaloneEvent
import ru.alnera.ads.events.typeslot.PropertySlotEvent
import ru.alnera.ads.events.typeslot.TypeSlotEvent
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.models.patterns.slotsPatterns.MidRollDataPattern
import ru.alnera.ads.slots.CacheStore
import ru.alnera.ads.slots.base.AdsManager
import ru.alnera.ads.slots.base.managerstate.NextEndAdManagerState
import ru.alnera.ads.slots.base.managerstate.NextPlayAdManagerState
import ru.alnera.ads.slots.base.managerstate.NextPrepareAdManagerState
import ru.alnera.ads.slots.base.managerstate.NextReadyAdManagerState
import ru.alnera.ads.slots.base.managerstate.NextWaitAdManagerState
import ru.alnera.ads.slots.midroll.manifestparser.data.Cue
import ru.alnera.ads.slots.midroll.manifestparser.data.ManifestData
import ru.alnera.ads.slots.midroll.manifestparser.managment.ManifestManager
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType
import ru.alnera.ads.statistic.enums.BadSlotCause
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.utils.AdsDataTools
import ru.alnera.ads.utils.AdsLogger
import ru.alnera.ads.utils.AdsTuning
import ru.alnera.ads.utils.AdsUrlTools
import ru.alnera.ads.utils.Timeout
import ru.alnera.ads.utils.WebViewValidator

import tv.alnera.vitrinaevents.TechAnalytics

/**
 * Passes the fixed placement BlockPalace.MID35 to the base manager, and every good and bad slot
 * report in this class uses the same placement.
 */
class MidRollManager(
    appCompatActivity: AppCompatActivity,
    adsMainScope: CoroutineScope,
    repositoryManager: RepositoryManager,
    language: String,
    appName: String,
    videoAdContainer: RelativeLayout?,
    cacheStore: CacheStore,
    adsLabel: String,
    adsButton: String,
    private val eventSharedFlow: MutableSharedFlow<StandaloneEvent>,
    disableButtonListener: View.OnClickListener,
    showDisableAdsButton: Boolean,
    internalVideoFactory: InternalVideoFactory?
) : AdsManager(
    appCompatActivity,
    adsMainScope,
    repositoryManager,
    videoAdContainer,
    language,
    appName,
    cacheStore,
    BlockPalace.MID35,
    adsLabel,
    adsButton,
    disableButtonListener,
    showDisableAdsButton,
    internalVideoFactory
) {
    /**
     * Replaced on each reload in reCreateLoaderLogic. Its adsPatterns list drives callPatterns,
     * and its delay is added to both timer lengths.
     */
    var midRollDataPattern = MidRollDataPattern()
    /**
     * Non-null only while the start countdown runs. onCacheStateChange checks it to hold back
     * readyToPlay until the cue start is reached.
     */
    private var midRollStartTimer: CountDownTimer? = null
    /**
     * Set when the start timer finishes and cleared on its own finish or on close. When it
     * finishes, the manager moves to the end state.
     */
    private var midRollStopTimer: CountDownTimer? = null
    /**
     * Last cue acted on. A manifest yielding an equal cue is ignored, so the same marker does not
     * open a slot twice.
     */
    private var currentCue: Cue? = null
    /**
     * Copy of the state machine's current name, written by the collector in init and in
     * openSlotLogic. String comparisons against it gate slot creation, isMidrollPlaying and the
     * Done handler.
     */
    private var currentStateName = "IDLE_NAME"
    /**
     * Position in adsPatterns of the entry being served. It is reset to 0 when a slot opens and
     * advanced by one on each skip or reload.
     */
    private var callPatternIndex = 0

    //PROPERTY
    private var slotDuration: Long = 0
    /**
     * Wall-clock time the slot is due to start: now plus cue delay plus pattern delay. For
     * example, a delay of 5000 ms and a pattern delay of 500 ms give now + 5500.
     */
    var slotStartTimeMill = 0L
    /**
     * Decides in parseManifest whether a cue opens the slot. When it is null, the case is logged
     * and no slot opens.
     */
    var propertySlotEvent: PropertySlotEvent? = null

    /**
     * Keeps currentStateName in step with each state emitted on adsRollStateFlow. The collector
     * runs in its own IO scope, separate from managerScope.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            adsRollStateFlow.collect { adsRollState ->
                currentStateName = adsRollState.currentNameState
            }
        }
    }

    /**
     * Builds a parser for the manifest text and parses on managerScope. A cue with no positive
     * delay, or one equal to currentCue, stops here. Otherwise the cue is stored and the slot's
     * ads snapshot is fetched before the property check, so openSlotLogic and createAdsQueue work
     * from the ads for this cue.
     */
    fun parseManifest(manifestData: ManifestData) {
        val manifestManager = ManifestManager.ManifestFactory(manifestData.manifest).build()

        managerScope.launch {
            val cue = manifestManager.parseManifest(manifestData)

            if (cue == null) {
                AdsLogger.i("ads_MID_roll_manager", "Cue is not find")
                return@launch
            }

            if (cue.delayToStart <= 0L || currentCue == cue) {
                AdsLogger.w("ads_MID_roll_manager", "DELAY START <= 0 then Slot not find?")
                return@launch
            }

            currentCue = cue
            slotAdsSnapshot = repositoryManager.getAdsMidrollForChannelOneTime(dataSlot)

            // Only DEFAULT_SLOT opens the slot. VOD, archive, kids, NSK and DAT properties report
            // UNAVAILABLE, demo properties report DEMO, and IDLE_SLOT does nothing.
            when (propertySlotEvent) {
                PropertySlotEvent.IDLE_SLOT -> {
                    /** Nothing, it's default. */
                }

                PropertySlotEvent.VOD_SLOT,
                PropertySlotEvent.ARCHIVE_SLOT,
                PropertySlotEvent.KIDS_SLOT,
                PropertySlotEvent.KIDS_ARCHIVE,
                PropertySlotEvent.NSK_SLOT,
                PropertySlotEvent.DAT_SLOT
                -> {
                    /** Slot will not be open. */
                    badSlot(
                        badSlotCause = BadSlotCause.UNAVAILABLE,
                        blockPalace = BlockPalace.MID35,
                        upid = cue.cueType.uniqueProgramId
                    )
                }

                PropertySlotEvent.DEFAULT_SLOT -> {
                    /** Slot will be open. */
                    openSlotLogic()
                }

                PropertySlotEvent.DEMO_SLOT,
                PropertySlotEvent.DEMO_ARCHIVE
                -> {
                    /** Slot will not be open. */
                    badSlot(
                        badSlotCause = BadSlotCause.DEMO,
                        blockPalace = BlockPalace.MID35,
                        upid = cue.cueType.uniqueProgramId
                    )
                }

                null -> {
                    AdsLogger.i("ads_MID_roll_manager", "Cue is not find")
                }
            }
        }
    }

    /**
     * Sets the base manager's queue flags: freeQueue on and blockQueue off.
     */
    fun cleanQueue() {
        freeQueue = true
        blockQueue = false
    }

    /**
     * Resets forceClosed, ends a slot still waiting from a previous cue, then opens the new one if
     * the channel allows mid-rolls and the cue's UPID is not disallowed. Otherwise it reports
     * UNAVAILABLE with the cue duration, or 0 when there is no cue.
     */
    override suspend fun openSlotLogic(typeSlotEvent: TypeSlotEvent?) {
        forceClosed = false

        // A slot still in WAIT is closed first and the local name set to END_NAME at once.
        // createLoadersLogic accepts only IDLE or END, so the new slot gets through without
        // waiting for the collector.
        if (currentStateName == "WAIT_NAME") {
            changeState(NextEndAdManagerState(true))
            currentStateName = "END_NAME"
        } else {
            currentNameState = "IDLE_NAME"
        }

        // Valvoro SDK patterns hand the data slot to the repository before loading starts.
        if (midRollDataPattern.adsPatterns.isValvoroSdk()) {
            repositoryManager.setDataSlot(dataSlot)
        }

        // Comparing with true turns a null answer into not allowed.
        val adsIsAllowed =
            repositoryManager.allowShowMidrollOnThisChannel(dataSlot.channelId) == true

        val upidCheck = midRollDataPattern.disallowedUPID.contains(currentCue?.cueType?.uniqueProgramId)

        // The disallowed UPID list applies only when the pattern is not the Valvoro SDK one.
        val upidInDisableList =
            !midRollDataPattern.adsPatterns.isValvoroSdk() && upidCheck

        if (adsIsAllowed && !upidInDisableList) {
            // The counter reset and PRIMA generation happen once per opened slot, before the
            // loaders are created.
            Timeout.resetSuccessValvoroCounter()
            AdsUrlTools.generatePRIMA()
            AdsLogger.i(
                "ads_MID_roll_manager",
                "Try to create ADS queue cueType = ${currentCue?.cueType} startProgramTime = ${currentCue?.startProgramTime}"
            )
            createLoadersLogic(currentCue!!)

            // The open event goes out only when a slot property is set, tagged as a mid-roll with
            // that property. It is emitted in a separate managerScope coroutine, so this method
            // does not suspend on the emit.
            propertySlotEvent?.let {
                managerScope.launch {
                    eventSharedFlow.emit(
                        StandaloneEvent.SlotHasOpened(TypeSlotEvent.MidRoll(propertySlot = it))
                    )
                }
            }
        } else {
            AdsLogger.d(
                "ads_MID_roll_manager",
                "Слот заблокирован: слот мид включен? - $adsIsAllowed," +
                        "UPID метки - ${currentCue?.cueType}, запрещенные на канале UPIDы - ${midRollDataPattern.disallowedUPID}, " +
                        "startProgramTime = ${currentCue?.startProgramTime}"
            )

            badSlot(
                badSlotCause = BadSlotCause.UNAVAILABLE,
                blockPalace = BlockPalace.MID35,
                slotDuration = currentCue?.cueDuration ?: 0L,
                upid = currentCue?.cueType?.uniqueProgramId
            )
        }
    }

    /**
     * Every state except PREPARE, END and IDLE counts as playing, so any other name reports true.
     */
    fun isMidrollPlaying(): Boolean = when (currentStateName) {
        "PREPARE_NAME",
        "END_NAME",
        "IDLE_NAME"
        -> false

        else -> true
    }

    /**
     * Records the slot start and duration for getSlotRemainMillis, then counts down delayToStart
     * plus the pattern delay. On finish, a block that is not yet cached ends the slot unless
     * waitToAds is set. Otherwise a cached block is made ready to play, an uncached one is left
     * for the Done cache callback, and the stop timer starts in both cases.
     */
    private fun initMidRollStartTimer(cue: Cue) {
        AdsLogger.i(
            "ads_MID_roll_manager",
            "MidRolls ready to start, delay: ${cue.delayToStart + midRollDataPattern.delay}, ads after valvoro: ${midRollDataPattern.adsAfterValvoro}"
        )
        AdsLogger.i(
            "ads_MID_roll_manager",
            "Duration: ${cue.cueDuration} - ${cue.cueType}"
        )

        slotStartTimeMill = System.currentTimeMillis() + cue.delayToStart + midRollDataPattern.delay
        slotDuration = cue.cueDuration

        cancelMidRollStartTimer()
        // The tick interval is 100 ms, but onTick does nothing; only onFinish has an effect.
        midRollStartTimer = object : CountDownTimer(
            cue.delayToStart + midRollDataPattern.delay, 100
        ) {
            override fun onTick(millisUntilFinished: Long) = Unit

            override fun onFinish() {
                // Cleared first, so a Done cache state arriving after this point may call
                // readyToPlay.
                midRollStartTimer = null

                if (recordAdPlayer.cachingCurrentState !is AdState.CacheState.Done && !midRollDataPattern.waitToAds) {
                    AdsLogger.w(
                        "ads_MID_roll_manager",
                        "WaitToAds is FALSE, ads not prepared and midrolls closed"
                    )
                    changeState(NextEndAdManagerState(false))
                } else {
                    if (recordAdPlayer.cachingCurrentState is AdState.CacheState.Done) {
                        recordAdPlayer.readyToPlay()
                    } else {
                        AdsLogger.w(
                            "ads_MID_roll_manager",
                            "Мидролл таймер кончился, блок не догрузился, ждем"
                        )
                    }
                    initMidRollStopTimer(cue = cue)
                }
            }
        }.start()
    }

    /**
     * Works when no timer is set. Cancelling before clearing the field stops a pending onFinish.
     */
    private fun cancelMidRollStartTimer() {
        midRollStartTimer?.cancel()
        midRollStartTimer = null
    }

    /**
     * Ends the slot cueDuration plus the pattern delay after the start timer fires. For example, a
     * 30000 ms cue with a 500 ms delay ends 30500 ms later. The end state is told whether the ad
     * container is visible.
     */
    private fun initMidRollStopTimer(cue: Cue) {
        cancelMidRollStopTimer()
        midRollStopTimer =
            object : CountDownTimer(cue.cueDuration + midRollDataPattern.delay, 100) {
                override fun onTick(millisUntilFinished: Long) = Unit

                override fun onFinish() {
                    midRollStopTimer = null
                    changeState(NextEndAdManagerState(videoAdContainer?.visibility == View.VISIBLE))
                }
            }.start()
    }

    private fun cancelMidRollStopTimer() {
        midRollStopTimer?.cancel()
        midRollStopTimer = null
    }

    /**
     * Runs only from the IDLE or END state. It clears the bad-block list and, when a WebView is
     * available, starts the start timer, moves to prepare, reports the good slot and walks the
     * pattern from index 0. Without a WebView the slot is reported with NOT_WEB_VIEW.
     */
    private fun createLoadersLogic(cue: Cue) {
        if (currentStateName != "IDLE_NAME" && currentStateName != "END_NAME") {
            AdsLogger.w("ads_MID_roll_manager", "Current state is: $currentStateName")
            AdsLogger.w("ads_MID_roll_manager", "State is not IDLE ands not END")
            return
        }
        listBadBlock.clear()
        if (WebViewValidator.isWebViewAvailable(appCompatActivity.applicationContext)) {
            AdsLogger.i(
                "ads_MID_roll_manager",
                "Cue is finding, pattern: ${midRollDataPattern.adsPatterns}"
            )

            // CountDownTimer posts to the Looper of the thread that creates it, so it is built in
            // a Main dispatcher coroutine. The timer therefore starts after this method returns,
            // while the state change below happens at once.
            CoroutineScope(Dispatchers.Main).launch {
                initMidRollStartTimer(cue = cue)
            }

            changeState(NextPrepareAdManagerState())

            // One good-slot report is sent for every opened slot, and a second one with the flag
            // set when the pattern is the Valvoro SDK one.
            goodSlot(BlockPalace.MID35, cue.cueDuration, false, cue.cueType.uniqueProgramId)
            if (midRollDataPattern.adsPatterns.isValvoroSdk()) {
                goodSlot(BlockPalace.MID35, cue.cueDuration, true, cue.cueType.uniqueProgramId)
            }

            callPatternIndex = 0
            callPatterns(callPatternIndex)
        } else {
            AdsLogger.w("ads_MID_roll_manager", "Cue is finding but is WebView not install")
            badSlot(
                badSlotCause = BadSlotCause.NOT_WEB_VIEW,
                blockPalace = BlockPalace.MID35,
                slotDuration = cue.cueDuration,
                upid = cue.cueType.uniqueProgramId
            )
        }
    }

    /**
     * Walks adsPatterns from patternIndex on managerScope. VALVORO starts a Valvoro queue unless
     * muted, VIDEO starts a plain queue when allowed, and each skipped or other entry recurses
     * with the next index. Past the end of the list, the slot ends only if the player is in error,
     * idle or done, so a block still playing is not cut. For example, [VIDEO] without VALVORO runs
     * createAdsQueue at index 0, and index 1 reaches the end.
     */
    fun callPatterns(patternIndex: Int) {
        managerScope.launch {
            AdsLogger.w(
                "ads_MID_roll_manager",
                "\u0421allPatterns midroll: callIndex = $patternIndex, callPattern = ${midRollDataPattern.adsPatterns.getOrNull(patternIndex)}"
            )
            callPatternIndex = patternIndex
            if (midRollDataPattern.adsPatterns.size > patternIndex) {
                val typePattern = midRollDataPattern.adsPatterns[patternIndex]
                when (typePattern) {
                    AdsPatterns.VALVORO -> {
                        // A muted Valvoro is skipped rather than ending the walk.
                        if (!AdsTuning.isMuteValvoro()) {
                            // Marks the Valvoro pass as alone. lgTypeLogic, onAdIndexFilled and
                            // the playing handler read this flag.
                            aloneInTheValvoro = true
                            createValvoroAdsQueue()
                        } else {
                            callPatterns(callPatternIndex + 1)
                        }
                    }

                    AdsPatterns.VIDEO -> {
                        // VIDEO runs when the pattern has no VALVORO, or when Timeout allows video
                        // after Valvoro. Otherwise it is skipped.
                        if (!midRollDataPattern.adsPatterns.contains(AdsPatterns.VALVORO) || Timeout.needShowVideoAfterValvoro()) {
                            createAdsQueue()
                        } else {
                            AdsLogger.w(
                                "ads_MID_roll_manager",
                                "\u0421allPatterns midroll: запрет показа паттерна видео, не было показа витрины"
                            )
                            callPatterns(callPatternIndex + 1)
                        }
                    }

                    else -> callPatterns(callPatternIndex + 1)
                }
            } else {
                if (recordAdPlayer.playingCurrentState.stateName == "PLAYING_ERROR_NAME" ||
                    recordAdPlayer.playingCurrentState.stateName == "PLAYING_IDLE_NAME" ||
                    recordAdPlayer.playingCurrentState.stateName == "PLAYING_DONE_NAME"
                ) {
                    changeState(NextEndAdManagerState(false))
                }
            }
        }
    }

    /**
     * Fetches the pattern again, returns to prepare and moves to the entry after the one last
     * served. onAdIndexFilled calls it each time the index is filled.
     */
    private fun reCreateLoaderLogic() {
        managerScope.launch {
            midRollDataPattern = repositoryManager.getMidRollPattern(dataSlot)
            changeState(NextPrepareAdManagerState())
            callPatterns(callPatternIndex + 1)
        }
    }

    /**
     * Walks the snapshot fetched in parseManifest on the main dispatcher, with the valvoro flag
     * cleared before the walk.
     */
    suspend fun createAdsQueue() {
        withContext(Dispatchers.Main) {
            val channelId = AdsDataTools.getChannelNameWithTz(dataSlot)
            val sizeAds = slotAdsSnapshot.size
            val listDataAdsBlocks = slotAdsSnapshot.map { AdsLogger.adsDataLog(it) }
            AdsLogger.i(
                "ads_MID_roll_manager",
                "Create Ads Queue from channel id: $channelId... size: $sizeAds ...\n$listDataAdsBlocks"
            )
            valvoro = false
            walkAdsList(slotAdsSnapshot)
        }
    }

    /**
     * Sets the valvoro flag, then walks the blocks for the current cue type. Unlike
     * createAdsQueue, it stays on the caller's dispatcher.
     */
    suspend fun createValvoroAdsQueue() {
        valvoro = true
        walkAdsList(loadValvoroAdsFromSlot())
    }

    /**
     * Without a current cue, the Undefined cue type is passed.
     */
    override suspend fun loadValvoroAdsFromSlot(): List<FullScreenBlock> =
        repositoryManager.getMidrollValvoroForChannel(
            currentCue?.cueType ?: CueType.Undefined()
        )

    /**
     * After the base close, moves to end unless idle, cancels both timers so neither fires on a
     * closed slot, and notifies TechAnalytics.
     */
    override fun closeRolls(isBackCall: Boolean, newSlotEvent: TypeSlotEvent?) {
        super.closeRolls(isBackCall, newSlotEvent)
        changeStateToEndIfNotIdle(videoAdContainer?.visibility == View.VISIBLE)
        cancelMidRollStartTimer()
        cancelMidRollStopTimer()
        TechAnalytics.closeMidrollSlot()
    }

    /**
     * GPM handling applies when the pattern, the block or a lone Valvoro asks for it.
     */
    override fun lgTypeLogic(block: FullScreenBlock): Boolean =
        (midRollDataPattern.lgType == LgType.GPM) || (block.lgType == LgType.GPM) || aloneInTheValvoro

    override fun onAdIndexFilled() {
        AdsLogger.i(
            "ads_index_filled",
            "onAdIndexFilled isValvoroSdk: ${midRollDataPattern.adsPatterns.isValvoroSdk()}" +
                    ", aloneInTheValvoro: $aloneInTheValvoro"
        )

        // With the Valvoro SDK pattern playing alone, the ad index starts over from 0 for the next
        // pass.
        if (midRollDataPattern.adsPatterns.isValvoroSdk() && aloneInTheValvoro) {
            aloneInTheValvoro = false
            adIndex = 0
        }

        // Each filled index leads here, so the walk advances to the next pattern entry.
        reCreateLoaderLogic()
    }

    /**
     * Error marks the index bad and loads the next block, and ReadyToPrepare prepares the player.
     * Done makes the block ready only once the start timer has finished.
     */
    override fun onCacheStateChange(cacheState: AdState.CacheState) {
        AdsLogger.i("ads_MID_roll_manager", "cacheState: $cacheState")

        when (cacheState) {
            is AdState.CacheState.Idle,
            is AdState.CacheState.Preparing,
            -> {

            }

            is AdState.CacheState.Error -> {
                cacheState.adIndex?.let { addToBadIndex(it) }
                loadAdsAfterBad()
            }

            is AdState.CacheState.Done -> {
                managerScope.launch {
                    AdsLogger.i(
                        "SamTest",
                        "current channel ${dataSlot.channelId}, pattern $midRollDataPattern"
                    )

                    val slotRemainDuration = getSlotRemainMillis()
                    val adDuration = recordAdPlayer.getCachePlayerRemainDuration()

                    if (midRollStartTimer != null) {
                        // Если есть таймер старта, то не делаем ready to play
                        AdsLogger.i(
                            "ads_MID_roll_manager",
                            "Midroll CacheState.Done, но таймер старта не дошел"
                        )
                        return@launch
                    }

                    // Without finishOnTimer, the block plays regardless of slot time. With it, the
                    // block plays only if it fits in what is left. For example, with 20000 ms
                    // remaining a 15000 ms ad is made ready, while a 25000 ms ad or a null
                    // remainder is not.
                    if (!midRollDataPattern.finishOnTimer) {
                        AdsLogger.i(
                            "ads_MID_roll_manager",
                            "Ready To Play !midrollDataPattern.finishOnTimer"
                        )
                        recordAdPlayer.readyToPlay()
                    } else if (slotRemainDuration != null && slotRemainDuration >= adDuration) {
                        AdsLogger.i(
                            "ads_MID_roll_manager",
                            "Ready To Play slotRemainDuration = $slotRemainDuration adDuration = $adDuration"
                        )
                        recordAdPlayer.readyToPlay()
                    } else {
                        AdsLogger.w(
                            "ads_MID_roll_manager",
                            "SlotRemainDuration: $slotRemainDuration adDuration: $adDuration"
                        )
                    }
                }
            }

            is AdState.CacheState.ReadyToPrepare -> recordAdPlayer.preparePlayer()
        }
    }

    /**
     * Maps player events onto manager states and starts loading the next block when one begins to
     * play.
     */
    override fun onPlayingStateChange(playingState: AdState.PlayingState) {
        AdsLogger.i("ads_MID_roll_manager", "playingState: $playingState")
        when (playingState) {
            is AdState.PlayingState.Idle -> {

            }

            is AdState.PlayingState.Done -> Handler(Looper.getMainLooper()).post {
                // A slot that has already ended ignores the late Done.
                if (currentStateName == "END_NAME") return@post

                recordAdPlayer.dropPlayingPlayer()
                recordAdPlayer.playAfterBlock()

                // A late block ends the slot unless midToEndScte is set. Otherwise the manager
                // waits, flagging whether the player has a next block ready.
                if (recordAdPlayer.isLate && !midRollDataPattern.midToEndScte) {
                    changeState(NextEndAdManagerState(true))
                } else {
                    changeState(NextWaitAdManagerState(isValvoroSdkPlaying = recordAdPlayer.hasReadyNextBlock))
                }
            }

            is AdState.PlayingState.Pause -> {

            }

            is AdState.PlayingState.StartPlaying -> {
                AdsLogger.i("ads_MID_roll_manager", "Ad starting...")
                // The play state records whether the player has a container. That container is
                // then shown and brought to the front with the label and button, or, if there is
                // none, all containers are detached.
                changeState(NextPlayAdManagerState(recordAdPlayer.adContainer != null))
                Handler(Looper.getMainLooper()).post {
                    recordAdPlayer.adContainer?.let { adContainer ->
                        adsContainerManager.requestShowContainer(adContainer) {
                            adContainer.bringToFront(
                                false,
                                adsLabel,
                                adsButton
                            )
                        }
                    } ?: adsContainerManager.detachAll()

                    // Loading of the next block starts as soon as one begins to play. A lone
                    // Valvoro reloads instead of starting from the top.
                    if (aloneInTheValvoro) {
                        reloadAds()
                    } else {
                        loadAdsAtFirst()
                    }
                }
            }

            is AdState.PlayingState.Error -> playingState.adIndex?.let { addToBadIndex(it) }
            is AdState.PlayingState.Resume -> Unit
            is AdState.PlayingState.CallStartToPlaying -> changeState(NextReadyAdManagerState())
        }
    }

    /**
     * Before the slot starts, returns the whole slot duration. After that, returns the slot end
     * minus the moment the current ad will finish, or null when that ad runs to or past the slot
     * end. For example, with start 1000, duration 30000, now 11000 and 5000 ms of ad left, the
     * result is 31000 - 16000 = 15000.
     */
    suspend fun getSlotRemainMillis(): Long? {
        val nowTimeMillis = System.currentTimeMillis()
        val adRemainDuration = recordAdPlayer.getPlayingPlayerRemainDuration()

        return if (nowTimeMillis > slotStartTimeMill) {
            val progress = nowTimeMillis + adRemainDuration

            if (progress < (slotStartTimeMill + slotDuration)) {
                (slotStartTimeMill + slotDuration) - progress
            } else {
                null
            }
        } else slotDuration
    }

    /**
     * True when the pattern list reports the NSK SDK. checkPatternDat does the same for DAT.
     */
    fun checkPatternNsk(): Boolean = midRollDataPattern.adsPatterns.isNskSdk()

    fun checkPatternDat(): Boolean = midRollDataPattern.adsPatterns.isDatSdk()
}
