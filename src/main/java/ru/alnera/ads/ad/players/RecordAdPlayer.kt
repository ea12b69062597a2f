/*
 * Manages two ad players for one block placement. The cache player is installed and prepared in
 * the background, and the playing player is the one on screen. installPlayer makes the given
 * player the cache player and forwards its state changes into cacheStateFlow and playingStateFlow.
 * readyToPlay either starts that player at once or, while another block plays, queues it so
 * playAfterBlock can start it when the current block ends. Starting a player assigns the same
 * object to playingPlayer, so both references can point at one player until closeAds drops them.
 */
package ru.alnera.ads.ad.players

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import ru.alnera.ads.ad.loaders.base.PlayerAction
import ru.alnera.ads.ad.players.base.AdState
import ru.alnera.ads.ad.players.base.BaseAdContainer
import ru.alnera.ads.ad.players.base.BaseAdPlayer
import ru.alnera.ads.ad.players.base.NextCacheDone
import ru.alnera.ads.ad.players.base.NextReadyToPreparePlayerState
import ru.alnera.ads.ad.players.interstitial.InterstitialAdPlayer
import ru.alnera.ads.statistic.AdsReporter
import ru.alnera.ads.statistic.enums.BlockPalace
import ru.alnera.ads.utils.AdsLogger

internal class RecordAdPlayer(
    private val blockPalace: BlockPalace,
    private val managerScope: CoroutineScope,
) {
    /**
     * Collection jobs for the two players' state flows; each is cancelled before it is replaced,
     * so at most one collector per role runs in managerScope.
     */
    private var cachePlayerJob: Job? = null
    private var playingPlayerJob: Job? = null

    private var cachePlayer: BaseAdPlayer? = null
    private var playingPlayer: BaseAdPlayer? = null

    /**
     * Last forwarded states. They are compared by getStateName(), so a new state with the same
     * name and only a later timestamp is not emitted again.
     */
    var playingCurrentState: AdState.PlayingState = AdState.PlayingState.Idle(System.currentTimeMillis())
    var cachingCurrentState: AdState.CacheState = AdState.CacheState.Idle(System.currentTimeMillis())

    private var isPlayingActive: Boolean = false
    private var isPause = false

    /**
     * There is no replay, so a state emitted while nothing subscribes is dropped; the 64-slot
     * buffer lets emit go on without suspending while subscribers lag.
     */
    private val _cacheStateFlow = MutableSharedFlow<AdState.CacheState>(extraBufferCapacity = 64)
    val cacheStateFlow: SharedFlow<AdState.CacheState> = _cacheStateFlow.asSharedFlow()
    private val _playingStateFlow = MutableSharedFlow<AdState.PlayingState>(extraBufferCapacity = 64)
    val playingStateFlow: SharedFlow<AdState.PlayingState> = _playingStateFlow.asSharedFlow()

    /**
     * Set when the cache player is queued behind a playing block; cleared only when playAfterBlock
     * actually starts it.
     */
    private var readyNextBlock: Boolean = false

    var onFirstFrameRendered: ((BaseAdContainer?) -> Unit)? = null
    var onNextBlockQueued: ((BaseAdContainer?) -> Unit)? = null

    /**
     * Becomes true when playAfterBlock finds nothing it may start; startAd and closeAds reset it
     * to false.
     */
    var isLate: Boolean = false
        private set

    fun setIsLate(value: Boolean, source: String) {
        AdsLogger.i("ads_bug_preroll", "isIsLate $value: $source")
        isLate = value
    }

    fun installPlayer(baseAdPlayer: BaseAdPlayer) {
        // A destroyed player is rejected before cachePlayer is touched, so the previously
        // installed player stays.
        if (baseAdPlayer.isDestroyed) {
            AdsLogger.e("ads_bug_preroll", "installPlayer отменен: плеер уничтожен, hashCode: ${baseAdPlayer.hashCode()}")
            return
        }

        cachePlayer = baseAdPlayer

        // A player from the store is already cached, so it is marked Preparing locally and told
        // its cache is done; a fresh player is told to start preparing.
        if (baseAdPlayer.isCachePlayerFromStore) {
            cachingCurrentState = AdState.CacheState.Preparing(System.currentTimeMillis())
            baseAdPlayer.changeStatus(NextCacheDone())
        } else {
            baseAdPlayer.changeStatus(NextReadyToPreparePlayerState())
        }

        cachePlayerJob?.cancel()
        cachePlayerJob = managerScope.launch {
            baseAdPlayer.playerState.currentState.collect { state ->
                when (state) {
                    is AdState.CacheState -> {
                        // Example: if cachingCurrentState is Preparing and the flow delivers
                        // Preparing again, the names match and nothing is emitted; a later Done
                        // changes the name and is emitted.
                        if (cachingCurrentState.getStateName() != state.getStateName()) {
                            cachingCurrentState = state
                            _cacheStateFlow.emit(state)
                        }
                    }

                    is AdState.PlayingState -> {
                        // Playing states of the cache player are forwarded as well, which keeps
                        // playingStateFlow updated once this player has also become the playing
                        // player.
                        if (playingCurrentState.getStateName() != state.getStateName()) {
                            playingCurrentState = state
                            AdsLogger.i(message = "emit playingStateFlow: $state from installPlayer() method")
                            _playingStateFlow.emit(state)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Runs for each state of the playing player. isPlayingActive turns true on StartPlaying or
     * CallStartToPlaying and false on Done or Error, and it gates playAds and readyToPlay.
     */
    private suspend fun logicPlayActive(adState: AdState) {
        if (adState is AdState.PlayingState) {
            // States whose name equals one of the two listed strings are emitted even when they
            // repeat the last name, so repeated start calls and errors still reach subscribers.
            if (playingCurrentState.getStateName() != adState.getStateName() || adState.getStateName() == "CALL_PLAYING_START_NAME" || adState.getStateName() == "PLAYING_ERROR_NAME") {
                playingCurrentState = adState
                _playingStateFlow.emit(adState)

                AdsLogger.i(message = "emit playingStateFlow: $adState from logicPlayActive() method")

                when (adState) {
                    is AdState.PlayingState.StartPlaying, is AdState.PlayingState.CallStartToPlaying -> {
                        isPlayingActive = true
                    }

                    is AdState.PlayingState.Done, is AdState.PlayingState.Error -> {
                        isPlayingActive = false
                    }

                    else -> {}
                }
            }
        }
    }

    fun preparePlayer() {
        cachePlayer?.setActionPlayer(action = PlayerAction.PREPARE, blockPalace = blockPalace)
    }

    /**
     * Returns zero when no player is installed.
     */
    suspend fun getCachePlayerRemainDuration(): Long {
        return cachePlayer?.getRemainDuration() ?: 0L
    }

    suspend fun getPlayingPlayerRemainDuration(): Long {
        return playingPlayer?.getRemainDuration() ?: 0L
    }

    fun emulateSkip(timeLimit: Long? = null) {
        playingPlayer?.emulateSkip(timeLimit)
    }

    fun dropPlayerOrEmulateSkip(timeLimit: Long? = null) {
        // Valvoro players are destroyed and keep their container. Others get an emulated skip.
        if (playingPlayer?.isValvoro == true) {
            playingPlayer?.destroyAd(replaceContainer = false)
        } else {
            emulateSkip(timeLimit)
        }
    }

    fun readyToPlay() {
        AdsLogger.e("ads_black_debug", "readyToPlay cachePlayer = $cachePlayer isPlayingActive = $isPlayingActive")
        cachePlayer?.let { cPlayer ->
            val isPlaying = isPlayingActive || playingPlayer?.playerState?.currentState?.value is AdState.PlayingState.StartPlaying

            // With nothing playing, the cached player starts now and is never queued.
            if (!isPlaying) {
                playAds(cPlayer)
                return
            }

            //Проверяем наличие реального адКонтейнера перед анонсированием в плеер блока
            //Это убирает накопление черного экрана при показе блока, если конейтнер приедет с
            //опозданием
            readyNextBlock = true
            // Without a container the flag stays set but no listener is told, so playAfterBlock
            // can still start the player later.
            val container = cPlayer.baseAdContainer ?: return
            observeFirstFrame(cPlayer)
            onNextBlockQueued?.invoke(container)
        }
    }

    fun forcePlayAfterBlock() {
        //Если блок готов или ещё подготавливается - принудительно вызываем проигрывание
        if (!readyNextBlock && cachingCurrentState !is AdState.CacheState.Preparing) return
        readyNextBlock = true
        playAfterBlock()
    }

    fun playAfterBlock() {
        cachePlayer?.let { cPlayer ->
            if (readyNextBlock && cPlayer.playerState.currentState.value !is AdState.PlayingState) {
                readyNextBlock = false
                playAds(cPlayer)
            } else {
                setIsLate(true, "play after block when readyNexBlock is false")
            }
        }
    }

    /**
     * Finished or failed players never count. A cache player that is already the playing one
     * counts as ready. Any other cache player counts only when it has not entered a PlayingState,
     * its cache is Done and it was queued.
     */
    val hasReadyNextBlock: Boolean
        get() {
            val cPlayer = cachePlayer ?: return false
            if (cPlayer.isDestroyed) return false
            return when (val state = cPlayer.playerState.currentState.value) {
                is AdState.PlayingState.Done -> false
                is AdState.PlayingState.Error -> false
                else -> {
                    if (cPlayer === playingPlayer) return true
                    when (state) {
                        is AdState.PlayingState -> false
                        else -> {
                            val ready = cachingCurrentState is AdState.CacheState.Done && readyNextBlock
                            ready
                        }
                    }
                }
            }
        }

    /**
     * playingPlayer is assigned even when the start is refused for an active block or pause, so
     * resumeAds can start it later.
     */
    private fun playAds(cPlayer: BaseAdPlayer): Boolean {
        playingPlayer = cPlayer
        if (isPlayingActive || isPause) {
            AdsLogger.e("ads_bug_preroll", "unable to startAd isPlayingActive: $isPlayingActive, isPause: $isPause")
            return false
        }
        startAd()
        return true
    }

    private fun observePlayingPlayer() {
        playingPlayer?.let { player ->
            playingPlayerJob?.cancel()
            // Each state of the playing player goes through logicPlayActive, which updates
            // isPlayingActive and playingStateFlow.
            playingPlayerJob = managerScope.launch {
                player.playerState.currentState.collect { state ->
                    AdsLogger.e("ads_black_debug", "playingPlayer state = $state, hashCode: ${state.hashCode()}")
                    logicPlayActive(state)
                }
            }
        }
    }

    private fun observeFirstFrame(player: BaseAdPlayer?) {
        val adPlayer = player ?: return
        // The container is reported only if it exists when the first frame arrives.
        adPlayer.setOnFirstFrame {
            val container = adPlayer.baseAdContainer ?: return@setOnFirstFrame
            onFirstFrameRendered?.invoke(container)
        }
    }

    fun pauseAds() {
        // Interstitial players are never paused here, and isPause stays unchanged for them.
        if (playingPlayer is InterstitialAdPlayer) return
        AdsLogger.e("ads_black_debug", "set pause")
        isPause = true
        playingPlayer?.setActionPlayer(action = PlayerAction.PAUSE, blockPalace = blockPalace)
    }

    fun resumeAds(isMidroll: Boolean = false) {
        // For interstitials and midrolls only the flag is cleared and no RESUME is sent.
        if (playingPlayer is InterstitialAdPlayer || isMidroll) {
            isPause = false
            return
        }
        if (isPause) {
            isPause = false
            AdsLogger.e("ads_black_debug", "reset pause")
            playingPlayer?.setActionPlayer(action = PlayerAction.RESUME, blockPalace = blockPalace)
        } else {
            // When not paused, a finished cache lets resumeAds start the current playing player
            // directly, covering a start that playAds refused while paused.
            when (cachingCurrentState) {
                is AdState.CacheState.Done -> {
                    isPause = false
                    startAd()
                }

                else -> {
                    isPause = false
                }
            }
        }
    }

    private fun startAd() {
        // A player already in CallStartToPlaying is not started twice. Otherwise the state
        // collector and first-frame callback are attached before START is sent.
        if (playingPlayer?.playerState?.currentState?.value !is AdState.PlayingState.CallStartToPlaying) {
            setIsLate(false, "startAd")
            observePlayingPlayer()
            observeFirstFrame(playingPlayer)
            playingPlayer?.setActionPlayer(PlayerAction.START, blockPalace = blockPalace)
        }
    }

    fun closeAds(isBackCall: Boolean = false) {
        setIsLate(false, "closeAds")
        // The cache player is dropped first, while playingPlayer is still set, because
        // dropCachePlayer compares the two and reads isSkipped from the playing one.
        dropCachePlayer(isBackCall)
        dropPlayingPlayer(isBackCall)
    }

    fun dropCachePlayer(isBackCall: Boolean) {
        // Store players are neither reported nor destroyed here; only their job, callback and
        // reference are released below.
        if (cachePlayer != null && cachePlayer?.isCachePlayerFromStore == false) {
            // A deletion is reported only for a cached ad whose cache finished and that is not the
            // actively playing one. It is not reported when the playing ad was skipped or the
            // close came from a back call.
            if (cachePlayer != null && cachingCurrentState is AdState.CacheState.Done && (cachePlayer != playingPlayer || !isPlayingActive)) {
                if (playingPlayer?.isSkipped != true && !isBackCall) {
                    cachePlayer?.let { player ->
                        AdsReporter.reportDelete(
                            player.fullScreenBlock,
                            blockPalace,
                            player.isValvoro,
                            cachePlayer!!.dataSlot,
                        )
                    }
                }
            }
            // DESTROY is sent to every non-store cache player, even when it is the same object as
            // the playing player.
            cachePlayer?.setActionPlayer(PlayerAction.DESTROY, blockPalace)
        }

        cachePlayerJob?.cancel()
        cachePlayerJob = null

        // While the cache player is also the playing player, its first-frame callback is kept;
        // dropPlayingPlayer clears it.
        if (cachePlayer !== playingPlayer) {
            cachePlayer?.setOnFirstFrame(null)
        }

        cachePlayer = null

        cachingCurrentState = AdState.CacheState.Idle(System.currentTimeMillis())
    }

    fun dropPlayingPlayer(isBackCall: Boolean = false) {
        // A playing player whose state is still CacheState.Done was assigned but never started, so
        // it is left in place with its job and callback.
        if (playingPlayer?.playerState?.currentState?.value is AdState.CacheState.Done) return

        playingPlayer?.setActionPlayer(PlayerAction.DESTROY, blockPalace, isBackCall)
        isPlayingActive = false

        playingPlayerJob?.cancel()
        playingPlayerJob = null

        playingPlayer?.setOnFirstFrame(null)

        playingPlayer = null

        playingCurrentState = AdState.PlayingState.Idle(System.currentTimeMillis())
    }

    /**
     * Returns null when no player is playing.
     */
    fun getAdContainer(): BaseAdContainer? = playingPlayer?.baseAdContainer

    fun onClickDisableAds() {
        playingPlayer?.onClickDisableAds()
    }
}
