/*
 * Puts the ads, soc-dem and valvoro repositories behind one facade that callers query for roll
 * patterns, fullscreen blocks, banners and soc-dem data. With an activity, the constructor builds
 * shared storage and registers a network-change receiver. It then builds the ads and soc-dem
 * repositories and starts two collectors that copy the ads repository's interstitial timeout and
 * VPAID URL into state flows, which properties read without suspending. Most query methods forward
 * to the ads repository and fall back to a default when it is null, while valvoro queries always
 * reach the valvoro repository. All background work runs on one IO scope with a supervisor job,
 * and the nested ban list shares that scope.
 */
package ru.alnera.ads

import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import ru.alnera.ads.api.data.database.AdsDatabase
import ru.alnera.ads.api.data.database.Storage
import ru.alnera.ads.api.data.models.SocDem
import ru.alnera.ads.api.data.repository.ads.AdsLocalSource
import ru.alnera.ads.api.data.repository.ads.AdsRemoteSource
import ru.alnera.ads.api.data.repository.ads.AdsRepositoryImpl
import ru.alnera.ads.api.data.repository.socDem.SocDemLocalSource
import ru.alnera.ads.api.data.repository.socDem.SocDemRemoteSource
import ru.alnera.ads.api.data.repository.socDem.SocDemRepositoryImpl
import ru.alnera.ads.api.data.repository.valvoro.ValvoroAdsRemoteSource
import ru.alnera.ads.api.data.repository.valvoro.ValvoroAdsRepositoryImpl
import ru.alnera.ads.api.domain.repository.AdsRepository
import ru.alnera.ads.api.domain.repository.SocDemRepository
import ru.alnera.ads.api.domain.repository.ValvoroAdsRepository
import ru.alnera.ads.models.AbstractDataSlot
import ru.alnera.ads.models.DataSlot
import ru.alnera.ads.models.adsdata.BannerBlock
import ru.alnera.ads.models.adsdata.FullScreenBlock
import ru.alnera.ads.models.patterns.slotsPatterns.ExitRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.MidRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PostRollDataPattern
import ru.alnera.ads.models.patterns.slotsPatterns.PreRollDataPattern
import ru.alnera.ads.models.tvisData.TvisBlock
import ru.alnera.ads.slots.midroll.manifestparser.parsers.hls.enums.CueType
import ru.alnera.ads.utils.AdsTuning

@Suppress("UNUSED")
class RepositoryManager internal constructor(
    appCompatActivity: AppCompatActivity?,
    headers: Map<String, String>,
    userTimeZone: Int,
    mainDomain: String,
    region: Int,
    installTs: () -> Long,
    valvoroEnabled: Boolean,
    activateStatus: () -> Boolean,
    timeDiffFlow: Flow<Long>
) {
    companion object {
        private const val TIMEOUT_TAG = "ads_timeout"
        /**
         * 40,000 ms is 40 seconds. The property returns this until the ads repository's timeout
         * flow emits, and keeps it for good when no activity was given.
         */
        private const val TIMEOUT_DEFAULT_MILLIS = 40_000L
    }

    /**
     * With a SupervisorJob, a failure in one launched coroutine does not cancel the collectors or
     * soc-dem jobs running beside it.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Takes the repository scope, so its cleanup coroutine runs on the IO dispatcher with the
     * other background work.
     */
    val blockPrison = BlockPrison(repositoryScope)

    /**
     * These three are assigned only in the activity branch of init and stay null otherwise.
     */
    private var adsLocalSource: AdsLocalSource? = null
    private var adsRemoteSource: AdsRemoteSource? = null
    private var adsRepository: AdsRepository? = null

    private var socDemRepository: SocDemRepository? = null
    private var socDemJob: Job? = null

    private var adsDataBase: AdsDatabase? = null

    /**
     * Kept as a state flow so the property below can read the latest value without suspending.
     */
    private val _interstitialTimeoutFlowMillis = MutableStateFlow(TIMEOUT_DEFAULT_MILLIS)
    val interstitialTimeoutMillis: Long
        get() = _interstitialTimeoutFlowMillis.value

    /**
     * Null until the ads repository's VPAID flow emits, and always null without an activity.
     */
    private val _vPaidUrl: MutableStateFlow<String?> = MutableStateFlow(null)
    val vPaidUrl: String?
        get() = _vPaidUrl.value

    /**
     * Non-null because it is built after the activity check, in every case.
     */
    private val valvoroRepository: ValvoroAdsRepository

    /**
     * Without an activity only the valvoro repository exists. Every ads and soc-dem call then
     * falls back to null, false, an empty list or a default pattern.
     */
    init {
        if (appCompatActivity != null) {
            val storage = Storage.getInstance(appCompatActivity)
            adsLocalSource = AdsLocalSource(storage, timeDiffFlow)
            adsRemoteSource = AdsRemoteSource(
                headers = headers,
                userTimeZone = userTimeZone,
                region = region,
                installTs = installTs,
                storage = storage,
                mainDomain = mainDomain,
                valvoroEnabled = valvoroEnabled,
                activateStatus = activateStatus
            )

            // Registered on the application context so it is not bound to the activity's
            // lifecycle. The same instance is handed to the ads repository below.
            val networkObserver = AdsNetworkChangeReceiver(appCompatActivity.applicationContext)
            val networkIntentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            ContextCompat.registerReceiver(
                appCompatActivity.applicationContext,
                networkObserver,
                networkIntentFilter,
                ContextCompat.RECEIVER_EXPORTED
            )

            // Both sources were assigned a few lines above, so the non-null assertions hold here.
            adsRepository = AdsRepositoryImpl(
                adsRemoteSource = adsRemoteSource!!,
                adsLocalSource = adsLocalSource!!,
                networkChangeReceiver = networkObserver
            )

            // Called only after adsRepository is assigned. Each collector reads that field when
            // its coroutine starts and would collect nothing if it were still null.
            observeInterstitialTimeout()
            observeVPaidUrl()

            val socDemLocalSource = SocDemLocalSource(storage)
            val socDemRemoteSource = SocDemRemoteSource(databaseHelper = storage)
            socDemRepository = SocDemRepositoryImpl(
                socDemRemoteSource,
                socDemLocalSource
            )

            adsDataBase = storage
        }

        /**
         * Создание репозитория рекламы витрины
         */
        valvoroRepository = ValvoroAdsRepositoryImpl(
            valvoroRemoteSource = ValvoroAdsRemoteSource(
                headers = headers,
                mainDomain = mainDomain,
                timeDiff = timeDiffFlow
            )
        )
    }

    /**
     * Reads the valvoro cache lifetime and request interval from the ads repository, gives them to
     * the valvoro channel, then starts the soc-dem channel change in the background.
     */
    suspend fun setDataSlot(dataSlot: AbstractDataSlot) {
        // Without an ads repository the valvoro channel is not set either.
        val repository = adsRepository ?: return
        val cacheTtlV = repository.getCacheValvoroLifeTime()
        val intervalRequestV = repository.getIntervalRequestValvoroAds()
        setValvoroChannel(
            dataSlot = dataSlot,
            cacheTtlV = cacheTtlV,
            intervalRequestV = intervalRequestV,
        )

        // Cancelling the previous job first means only the newest channel's soc-dem update runs.
        // Switching from channel 5 to 7 quickly drops a channel 5 update that has not finished.
        socDemJob?.cancel()
        socDemJob = repositoryScope.launch {
            val soc = socDemRepository ?: return@launch
            soc.onChannelChange(valvoroRepository.getDataForSocDem(), dataSlot.channelId)
        }
    }

    fun dropAdsRepeatRequestTimer() {
        valvoroRepository.dropAdsRepeatRequestTimer()
    }

    /**
     * Null means no ads repository exists, which is kept apart from an explicit false.
     */
    suspend fun allowShowMidrollOnThisChannel(channelId: Int): Boolean? {
        return adsRepository?.allowShowMidrollOnThisChannel(channelId)
    }

    private fun observeVPaidUrl() {
        repositoryScope.launch {
            // collect suspends for the flow's whole life, and each emitted URL overwrites the last
            // one.
            adsRepository?.getVpaidUrl()?.collect { _vPaidUrl.value = it }
        }
    }

    private fun observeInterstitialTimeout() {
        repositoryScope.launch {
            adsRepository?.getInterstitialTimeout()?.collect { _interstitialTimeoutFlowMillis.value = it }
        }
    }

    /**
     * The TV-mode flag is read again on every call, not fixed at construction.
     */
    suspend fun getPreRollPattern(dataSlot: DataSlot): PreRollDataPattern {
        return adsRepository?.getPreRollPattern(dataSlot.channelId, AdsTuning.isTvMode()) ?: PreRollDataPattern()
    }

    suspend fun getPostRollPattern(dataSlot: DataSlot): PostRollDataPattern {
        return adsRepository?.getPostRollPattern(dataSlot.channelId) ?: PostRollDataPattern()
    }

    suspend fun getPauseRollPattern(dataSlot: DataSlot): PostRollDataPattern {
        return adsRepository?.getPostRollPattern(dataSlot.channelId) ?: PostRollDataPattern()
    }

    suspend fun getExitRollPattern(dataSlot: DataSlot): ExitRollDataPattern {
        return adsRepository?.getExitRollPattern(dataSlot.channelId) ?: ExitRollDataPattern()
    }

    suspend fun getMidRollPattern(dataSlot: DataSlot): MidRollDataPattern {
        return adsRepository?.getMidRollPattern(dataSlot.channelId, AdsTuning.isTvMode()) ?: MidRollDataPattern()
    }

    /** Tvis data **/

    suspend fun getTvisForChannel(): List<TvisBlock>? {
        // Returns null when no ads repository exists, even though the valvoro repository is always
        // built.
        return adsRepository?.let { valvoroRepository.getTvisForChannel() }
    }

    /** Valvoro data **/

    suspend fun getValvoroForChannel(): List<FullScreenBlock> {
        // Does not depend on the ads repository, so it works even without an activity.
        return valvoroRepository.getAdsForChannel()
    }

    suspend fun getMidrollValvoroForChannel(cueType: CueType): List<FullScreenBlock> {
        return valvoroRepository.getAdsMidrollForChannel(cueType)
    }

    suspend fun getMidRollsAvailable(channelId: Int): Boolean {
        // The elvis return gives false both when the repository is missing and when it returns
        // null.
        return adsRepository?.getMidRollsAvailable(channelId) ?: return false
    }

    /** Not target ads **/

    suspend fun getNotTargetAds(): Flow<List<FullScreenBlock>>? {
        // Null tells the caller there is nothing to collect. Otherwise the caller collects the
        // returned flow.
        return adsRepository?.getNotTargetAds()
    }

    suspend fun getNotTargetAdsOneTime(): List<FullScreenBlock> {
        return adsRepository?.getNotTargetAdsOneTime() ?: return emptyList()
    }

    suspend fun getAdsForChannelOneTime(dataSlot: DataSlot, includeNotTarget: Boolean): List<FullScreenBlock> {
        return adsRepository?.getAdsForChannelOneTime(
            dataSlot.channelId,
            includeNotTarget
        ) ?: return emptyList()
    }

    suspend fun getAdsMidrollForChannelOneTime(dataSlot: DataSlot): List<FullScreenBlock> {
        return adsRepository?.getAdsMidrollForChannelOneTime(dataSlot.channelId) ?: return emptyList()
    }

    /** Banners ads **/

    suspend fun getBannersAds(): Flow<List<BannerBlock>>? {
        return adsRepository?.getAdsBanners()
    }

    /** Other meta **/

    fun repeatedLoadAds() {
        adsRepository?.repeatedLoadAds()
    }

    /**
     * The region may be null and is passed through unchanged.
     */
    fun forceUpdateAds(region: Int?) {
        adsRepository?.loadingWithoutTimeout(region)
    }

    suspend fun isNeedSendValvoroOnChannel(channelId: Int): Boolean {
        return adsRepository?.isNeedSendValvoroOnChannel(channelId) ?: return false
    }


    /**
     * Runs directly, not inside socDemJob, so a later channel change does not cancel it.
     */
    fun onValvoroEpgChange(channelId: Int, epgId: Long) {
        socDemRepository?.forceUpdate(channelId, epgId)
    }

    /**
     * Sends empty valvoro data with a null channel so soc-dem tracking leaves any channel. It also
     * replaces any pending channel job, as setDataSlot does.
     */
    fun exitToChannelList() {
        socDemJob?.cancel()
        socDemJob = repositoryScope.launch {
            socDemRepository?.onChannelChange(emptyList(), null)
        }
    }

    suspend fun getSocDem(channelId: Int): SocDem? {
        return socDemRepository?.getSocDem(channelId)
    }

    /**
     * The TTL and interval default to null when this is called directly instead of through
     * setDataSlot.
     */
    fun setValvoroChannel(
        dataSlot: AbstractDataSlot,
        cacheTtlV: Int? = null,
        intervalRequestV: Int? = null,
    ) {
        valvoroRepository.setChannel(
            channelId = dataSlot.channelId,
            channelTz = dataSlot.channelTz,
            intervalRequestV = intervalRequestV,
            cacheTtlV = cacheTtlV
        )
    }

    /**
     * Bans block ids for a while. The first ban starts one cleanup coroutine, which sweeps 30 s
     * later and every 30 s after that, dropping entries banned at least 60 s ago. It stops and
     * fires the callback once the map is empty. Example: bans at t=0 and t=40 s. At 30 s both
     * stay. At 60 s the first goes (age 60) and the second stays (age 20). At 90 s it is 50 s old
     * and stays. At 120 s it goes.
     */
    class BlockPrison(private val scope: CoroutineScope) {
        companion object {
            private const val INTERVAL = 60_000L
        }
        /**
         * Maps a block id to its ban time in epoch millis. A plain HashMap, so every access is
         * synchronized on the map itself.
         */
        private val prisonList = HashMap<String, Long>()
        private var cleanupJob: Job? = null
        /**
         * Invoked from the cleanup coroutine on the IO dispatcher, outside the lock.
         */
        var onPrisonCleared: ((Unit) -> Unit)? = null

        fun isBlockBanned(blockId: String): Boolean {
            return synchronized(prisonList) { prisonList.containsKey(blockId) }
        }

        fun ban(blockId: String) {
            synchronized(prisonList) {
                // A repeated ban does not refresh the timestamp, so the first ban time decides
                // when the entry expires.
                if (!prisonList.containsKey(blockId)) {
                    prisonList[blockId] = System.currentTimeMillis()
                    startCleanupLocked()
                }
            }
        }

        /**
         * The caller must hold the prisonList lock, because cleanupJob is read and replaced here
         * under it.
         */
        private fun startCleanupLocked() {
            if (cleanupJob?.isActive == true) return

            cleanupJob = scope.launch {
                delay(30_000L.toDuration(DurationUnit.MILLISECONDS))
                while (true) {
                    val isEmptyPrison = synchronized(prisonList) {
                        val currentTime = System.currentTimeMillis()

                        // Compares elapsed time to INTERVAL, so an entry needs at least 60 s of
                        // age to be removed at a sweep.
                        prisonList.entries.removeAll { (currentTime - it.value) >= INTERVAL }

                        val isEmpty = prisonList.isEmpty()

                        if (isEmpty) {
                            // Cleared inside the lock, while the job is still technically active.
                            // A ban that arrives after this sweep then launches a new job instead
                            // of trusting one that is about to exit.
                            cleanupJob = null
                        }

                        isEmpty
                    }

                    if (isEmptyPrison) {
                        // Called after the lock is released, so the callback may call ban or
                        // isBlockBanned without deadlock.
                        onPrisonCleared?.invoke(Unit)
                        break
                    } else {
                        delay(30_000L.toDuration(DurationUnit.MILLISECONDS))
                    }
                }
            }
        }
    }
}
