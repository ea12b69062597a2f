/*
 * Loads EPG data for each channel from the remote API through a capped queue, allowing at most
 * five loads in flight and a one-hour ban on repeating a request. Callers enter through
 * addLoadingToQueue. tryToLoadFromQueue moves queued requests into currentLoadingMap and starts
 * loadEpg coroutines, and each finished load calls it again, so the queue drains as a chain; a
 * network reconnect also restarts it. Successful responses are buffered and written to the
 * database in batches by scheduleBatchFlush and flushBatch. All queue, ban and loading state lives
 * in the companion object, so every instance shares it.
 */
package alnera.ru.common.data.repositories.epg

import com.squareup.moshi.JsonDataException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Named
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import alnera.ru.common.data.api.ApiClientConfig
import alnera.ru.common.data.api.request.epg.EpgService
import alnera.ru.common.data.database.daos.epg.EpgCacheDao
import alnera.ru.common.data.database.daos.epg.EpgDao
import alnera.ru.common.data.database.entities.epg.EpgCacheEntity
import alnera.ru.common.data.receivers.NetworkConnectionReceiver
import alnera.ru.common.data.utils.epg.EpgBatchItem
import alnera.ru.common.data.utils.epg.EpgBufferItem
import alnera.ru.common.data.utils.epg.EpgDuration
import alnera.ru.common.data.utils.epg.EpgQueueData
import alnera.ru.common.data.utils.epg.mapToEpgEntityList
import alnera.ru.common.domain.models.epg.QueueChannelData
import alnera.ru.common.domain.statistic.Reporter
import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.common.domain.utils.Logger
import alnera.ru.common.domain.utils.ex.deleteIf
import alnera.ru.common.domain.utils.getHost

/**
 * Start offset for a Dynamic load when the channel has no archive. Its limit is then abs(-1)+4 =
 * 5.
 */
private const val MAX_EPG_FROM = -1
/**
 * Limit for a Daily load, which starts at offset 0.
 */
private const val SHORT_EPG = 1
/**
 * Limit for a CurrentAndNextDaily load, which also starts at offset 0.
 */
private const val CURRENT_AND_NEXT_DAILY_EPG = 2
/**
 * Upper bound on the size of currentLoadingMap when tryToLoadFromQueue fills free slots.
 */
private const val MAX_CONCURRENT_LOADS = 5
/**
 * Once queueList reaches this size, validateQueue drops its oldest entry before a new one is
 * appended. Additions through addLoadingToQueue therefore leave at most 30 entries.
 */
private const val MAX_QUEUE = 30
/**
 * One hour in milliseconds. It is the length of the timeoutList ban window, and also the age after
 * which an entry still in currentLoadingMap counts as stuck.
 */
private const val REQUEST_TIMEOUT = 3600000L

class EpgRemoteSource @Inject constructor(
    private val epgService: EpgService,
    private val apiClientConfig: ApiClientConfig,
    private val epgDao: EpgDao,
    private val epgCacheDao: EpgCacheDao,
    private val reporter: Reporter,
    private val languageUseCase: LanguageUseCase,
    private val networkConnectionReceiver: NetworkConnectionReceiver,
    @Named("api_domain") private val mainDomain: String,
    @Named("is_merge_valvoro") private val isMergeValvoro: Boolean
) {

    /**
     * Only its host part is used, as the server name passed to reporter.sendConnectEpg.
     */
    private val fullMainDomain = "https://$mainDomain/api/v4/"

    companion object {
        /**
         * Pending requests in arrival order. New ones are appended and tryToLoadFromQueue takes
         * from the end, so the newest request starts first.
         */
        private val queueList = Collections.synchronizedList(mutableListOf<EpgQueueData>())
        /**
         * Requests started in the current window. isLoadingAllow refuses repeats listed here until
         * the window resets or removeTimeoutAndQueue or clearAll removes them.
         */
        private val timeoutList = Collections.synchronizedList(mutableListOf<EpgQueueData>())
        /**
         * Start of the current timeoutList window. It is set when the list is found empty or the
         * window has expired.
         */
        private var firstRequestTime: Long = 0
        /**
         * Loads in flight, keyed by channel id. Entries leave when loadEpg finishes or when they
         * pass REQUEST_TIMEOUT.
         */
        private val currentLoadingMap = ConcurrentHashMap<Long, EpgQueueData>()
        /**
         * Start time of each in-flight load, kept in step with currentLoadingMap for the
         * stuck-load check.
         */
        private val currentLoadingStartedAtMap = ConcurrentHashMap<Long, Long>()
        /**
         * Non-null while a flush loop runs. scheduleBatchFlush reads and sets it under the
         * batchBuffer lock.
         */
        private var batchFlushJob: Job? = null
        /**
         * Parsed responses waiting to be written. loadEpg coroutines add to it and flushBatch
         * drains it.
         */
        private val batchBuffer = ConcurrentLinkedQueue<EpgBufferItem>()
        /**
         * Serialises flushBatch so that two drains never write at the same time.
         */
        private val batchFlushMutex = Mutex()
        /**
         * Guards queue admission in addLoadingToQueue against removeTimeoutAndQueue and clearAll.
         */
        private val mutex = Mutex()
        private fun validateEpg() {
            EpgRepositoryImpl.forceValidate()
        }
        /**
         * Start offset for the request. Example: a Dynamic load for a channel with an archive and
         * dayArchive 7 starts at -7, and one without an archive starts at -1; Daily and
         * CurrentAndNextDaily start at 0.
         */
        private fun calculateEpgFrom(duration: EpgDuration, data: QueueChannelData): Int = when (duration) {
            EpgDuration.Daily,
            EpgDuration.CurrentAndNextDaily -> 0
            else -> if (data.hasArchive) (-data.dayArchive) else MAX_EPG_FROM
        }

        /**
         * Request limit. Example: Dynamic with dayArchive 7 gives abs(-7)+4 = 11, and without an
         * archive abs(-1)+4 = 5; Daily asks for 1 and CurrentAndNextDaily for 2.
         */
        private fun calculateEpgLimit(duration: EpgDuration, data: QueueChannelData): Int = when (duration) {
            EpgDuration.Daily -> SHORT_EPG
            EpgDuration.CurrentAndNextDaily -> CURRENT_AND_NEXT_DAILY_EPG
            EpgDuration.Dynamic -> kotlin.math.abs(calculateEpgFrom(duration, data)) + 4
        }
        /**
         * Lifts the ban on a channel by dropping all of its queued and timeoutList entries, so its
         * next addLoadingToQueue can pass isLoadingAllow. runBlocking blocks the calling thread
         * until mutex is free, and Mutex is not reentrant, so this must not be called while
         * holding mutex. tz is only logged.
         */
        internal fun removeTimeoutAndQueue(channelId: Long, tz: Int) {
            runBlocking {
                mutex.withLock {
                    synchronized(queueList) { queueList.removeAll { it.queueChannelData.id == channelId } }
                    synchronized(timeoutList) { timeoutList.removeAll { it.queueChannelData.id == channelId } }
                    Logger.d("EPG_LOADER", "Канал удален из запрета $channelId:$tz")
                }
            }
        }
    }

    /**
     * Each time connectivity reports true, the queue is retried. This resumes requests put back
     * after socket or unknown-host errors.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            networkConnectionReceiver
                .connected
                .collect {
                    if (it) tryToLoadFromQueue()
                }
        }
    }

    /**
     * Returns true when the request is queued now, is already queued, or is already loading with
     * the same duration, and starts a loader pass in each of these cases. Returns false when
     * isLoadingAllow refuses the request and it is not already pending.
     */
    internal suspend fun addLoadingToQueue(queueChannelData: QueueChannelData, epgDuration: EpgDuration): Boolean {
        mutex.withLock {
        return if (isLoadingAllow(queueChannelData, epgDuration)) {
            if (!isQueueContains(queueChannelData, epgDuration)) {
                synchronized(queueList) {
                    // Entries for another time zone are discarded first, so after this step the
                    // queue holds requests for the caller's tz only.
                    queueList.removeAll { it.queueChannelData.tz != queueChannelData.tz }
                    // Runs inside the queueList lock, so the size check and the removal see the
                    // same list.
                    validateQueue()
                    queueList.add(EpgQueueData(queueChannelData, epgDuration))
                    Logger.d("EPG_LOADER", "queueList size is ${queueList.size} (добавлен ${queueChannelData.name}")
                    Logger.d("EPG_LOADER", "Добавлен в очередь для канала: ${queueChannelData.name} tz: ${queueChannelData.tz} region: ${EpgRepositoryImpl.regionFlow.value}")
                    Logger.d("${this.javaClass.simpleName}", "Канал добавлен в очередь ${queueChannelData.name}, duration $epgDuration thread name ${Thread.currentThread().name}")
                }
            }
            // Сразу пробуем запустить загрузку
            tryToLoadFromQueue()
            true
        } else {
            if (isQueueContains(queueChannelData, epgDuration)) {
                tryToLoadFromQueue()
                true
            } else {
                Logger.d("${this.javaClass.simpleName}", "Канал НЕ МОЖЕТ БЫТЬ добавлен в очередь ${queueChannelData.name}, duration $epgDuration")
                false
            }
        }
        }
    }
    /**
     * Drops at most one entry, the oldest, when the cap is reached. It is called right before an
     * append, which keeps the size at MAX_QUEUE.
     */
    private fun validateQueue() {
        if (queueList.size >= MAX_QUEUE) {
            val peekQueue = queueList.removeFirstOrNull()
            Logger.d("${this.javaClass.simpleName}", "Канал удален из очереди $peekQueue")
        }
    }

    /**
     * Refuses a request in three cases: the channel is loading with a non-Dynamic duration;
     * timeoutList holds the same channel with the same duration; or timeoutList holds that channel
     * at all and the request is Daily or CurrentAndNextDaily. Example: after a Daily load of
     * channel 5 within the hour, a Dynamic request for 5 is allowed, but after a Dynamic load, a
     * Daily request for 5 is refused.
     */
    private fun isLoadingAllow(queueChannelData: QueueChannelData, epgDuration: EpgDuration): Boolean {

        synchronized(timeoutList) {

            // The window restarts lazily. An empty list opens a new window, and a window older
            // than REQUEST_TIMEOUT is cleared so that all its bans expire together.
            if (timeoutList.isEmpty()) {
                firstRequestTime = System.currentTimeMillis()
            } else {
                if (abs(System.currentTimeMillis() - firstRequestTime) > REQUEST_TIMEOUT) {
                    timeoutList.clear()
                    firstRequestTime = System.currentTimeMillis()
                }
            }

            val currentQueueData = currentLoadingMap[queueChannelData.id]
            val isCurrentCanAdsToLoading = currentQueueData == null || currentQueueData.epgDuration == EpgDuration.Dynamic
            val isNeedAddToLoading = epgDuration == EpgDuration.Daily || epgDuration == EpgDuration.CurrentAndNextDaily

            return if (!isCurrentCanAdsToLoading) false else timeoutList.firstOrNull {
                if (it.queueChannelData.id != queueChannelData.id) false
                else it.epgDuration == epgDuration || isNeedAddToLoading
            } == null
        }
    }

    /**
     * True when the same channel and duration is waiting in queueList or is the load in flight for
     * that channel.
     */
    private fun isQueueContains(queueChannelData: QueueChannelData, epgDuration: EpgDuration) = synchronized(queueList) {
        queueList.firstOrNull {
            it.queueChannelData.id == queueChannelData.id && it.epgDuration == epgDuration
        } != null || currentLoadingMap[queueChannelData.id]?.epgDuration == epgDuration
    }

    // Основной метод — выбирает до 5 каналов из очереди и запускает загрузку
    private fun tryToLoadFromQueue() {
        val now = System.currentTimeMillis()

        // 1. Сбрасываем зависшие загрузки
        synchronized(currentLoadingMap) {
            // A load missing from currentLoadingStartedAtMap is measured from 0, so it counts as
            // expired at once.
            val expiredEntries = currentLoadingMap.entries
                .filter { abs(now - (currentLoadingStartedAtMap[it.key] ?: 0L)) > REQUEST_TIMEOUT }
            expiredEntries.forEach { (id, data) ->
                Logger.d("EPG_LOADER", "Сброс зависшей загрузки для канала: ${data.queueChannelData.name}")
                currentLoadingMap.remove(id)
                currentLoadingStartedAtMap.remove(id)
            }
        }

        // 2. Добираем, пока есть свободные слоты (max 5 параллельно)
        val maxLoadingCount = MAX_CONCURRENT_LOADS
        val newPairs = mutableListOf<EpgQueueData>()
        synchronized(currentLoadingMap) {
            // Example: with 3 loads in flight and 4 queued, the last two queued entries are taken
            // and the other two stay queued.
            while (currentLoadingMap.size < maxLoadingCount) {
                val next = synchronized(queueList) { queueList.removeLastOrNull() } ?: break
                currentLoadingMap[next.queueChannelData.id] = next
                currentLoadingStartedAtMap[next.queueChannelData.id] = System.currentTimeMillis()
                newPairs.add(next)
            }
        }

        // 3. Стартуем загрузки для каждого из новых каналов
        newPairs.forEach { queueData ->
            timeoutList.add(queueData)
            // A null region is sent as 0.
            loadEpg(queueData.queueChannelData, queueData.epgDuration, EpgRepositoryImpl.regionFlow.value ?: 0)
            Logger.d(this.javaClass.name, "Начата загрузка и запрещена добавка в очередь ${queueData.queueChannelData.name}")
        }
    }


    /**
     * Runs the request on its own IO coroutine and returns at once. The channel should already be
     * in currentLoadingMap, because the end of the coroutine removes it from there.
     */
    private fun loadEpg(queueChannelData: QueueChannelData, epgDuration: EpgDuration, region: Int) {
        Logger.d("EPG_LOADER", "Начата загрузка для канала: ${queueChannelData.name} tz: ${queueChannelData.tz} region: $region")
        CoroutineScope(Dispatchers.IO).launch {

            try {
                // The start offset and limit come from the duration. Region and language are read
                // when the load starts.
                val request = epgService.loadEpg(
                    headers = apiClientConfig.headersMap,
                    id = queueChannelData.id,
                    tz = queueChannelData.tz,
                    from = calculateEpgFrom(epgDuration, queueChannelData),
                    limit = calculateEpgLimit(epgDuration, queueChannelData),
                    region = region,
                    locale = languageUseCase.getLanguage().isoName,
                    ref = 1,
                    useValvoro = if (isMergeValvoro) 1 else 0
                )

                if (request.isSuccessful) {
                    val parsedEpgList = request.body()!!
                    val epgParserList = parsedEpgList.epg.toMutableList()

                    // Days whose data is a single entry with id 0 are removed before the emptiness
                    // check, so a response made only of such days is treated as empty.
                    epgParserList.deleteIf { it.data.size == 1 && it.data.first().id == 0L }

                    if (epgParserList.isNotEmpty()) {
                        // For a channel without EPG, or when the server marks the guide as a stub,
                        // every entry takes the channel name as its title. This walks
                        // parsedEpgList.epg rather than the filtered copy, but the copy holds the
                        // same element references.
                        if (!queueChannelData.hasEpg || parsedEpgList.stubEpg == true) {
                            parsedEpgList.epg.forEach {
                                it.data.forEach { epgParser -> epgParser.title = queueChannelData.name }
                            }
                        }

                        Logger.d("EpgLocalSourceD","insert id: ${queueChannelData.id} tz: ${queueChannelData.tz}")
                        val epgCache = EpgCacheEntity(queueChannelData.id, queueChannelData.tz, region)
                        val list = epgParserList.mapToEpgEntityList(queueChannelData.id)
                        val datesList = epgParserList.map { it.date }
                        // Instead of writing here, the result goes into batchBuffer and a flush is
                        // scheduled, so responses that arrive close together share one write.
                        batchBuffer.add(EpgBufferItem(epgCache, list, datesList))
                        scheduleBatchFlush()
                    } else {
                        // An empty, failed or unparsable response makes EpgRepositoryImpl
                        // revalidate through validateEpg.
                        validateEpg()
                    }

                    // Reporting runs on a separate coroutine, so it does not delay freeing the
                    // slot below.
                    CoroutineScope(Dispatchers.IO).launch {
                        reporter.sendConnectEpg(fullMainDomain.getHost(), true, null)
                    }
                    Logger.d("EPG_LOADER", "ЕПГ получен для канала: ${queueChannelData.name}")

                } else {
                    Logger.d("EPG_LOADER", "Сетевая ошибка для канала: ${queueChannelData.name}")
                    CoroutineScope(Dispatchers.IO).launch {
                        reporter.sendConnectEpg(fullMainDomain.getHost(), false, request.message())
                    }
                    validateEpg()
                }
            } catch (e: JsonDataException) {
                Logger.d("EPG_LOADER", "Ошибка парсинга для канала: ${queueChannelData.name} ${e.message}")
                if (networkConnectionReceiver.isConnectedNow()) CoroutineScope(Dispatchers.IO).launch {
                    reporter.sendConnectEpg(fullMainDomain.getHost(), false, e.message)
                }
                validateEpg()
            } catch (e: Exception) {
                Logger.d("EPG_LOADER", "Неизвестная ошибка парсинга для канала: ${queueChannelData.name} $e")
                if (e is SocketException || e is UnknownHostException) {
                    // Socket and unknown-host errors put the request straight back into queueList
                    // without going through addLoadingToQueue, so a reconnect or the next loader
                    // pass retries it. These errors are not reported.
                    queueList.add(EpgQueueData(queueChannelData, epgDuration))
                } else if (networkConnectionReceiver.isConnectedNow()) CoroutineScope(Dispatchers.IO).launch {
                    reporter.sendConnectEpg(fullMainDomain.getHost(), false, e.message)
                }
                validateEpg()
            }

            // По завершении — всегда убираем канал из currentLoadingMap
            synchronized(currentLoadingMap) {
                currentLoadingMap.remove(queueChannelData.id)
                currentLoadingStartedAtMap.remove(queueChannelData.id)
            }

            Logger.d("EpgSessionEntry", "exit from download")
            tryToLoadFromQueue() // после завершения пробуем добить следующую пачку
        }
    }

    /**
     * Only one flush loop runs at a time. A call made while batchFlushJob is active returns, and
     * that loop picks up the new item.
     */
    private fun scheduleBatchFlush() {
        synchronized(batchBuffer) {
            if (batchFlushJob?.isActive == true) return
            batchFlushJob = CoroutineScope(Dispatchers.IO).launch {
                // The 150 ms wait lets several responses gather into one batch.
                delay(150)
                while (true) {
                    flushBatch()
                    // Emptiness is checked and batchFlushJob cleared under the same lock
                    // scheduleBatchFlush takes. An item added after the check therefore finds no
                    // active job and starts a new loop.
                    if (synchronized(batchBuffer) { batchBuffer.isEmpty().also { if (it) batchFlushJob = null } }) break
                }
            }
        }
    }

    /**
     * Drains everything queued at this moment, inserts each cache entity, then passes all EPG
     * lists with their dates to one batchInsertWithClearByDate call. An empty drain returns
     * without touching the database.
     */
    private suspend fun flushBatch() {
        batchFlushMutex.withLock {
            val items = mutableListOf<EpgBufferItem>()
            while (true) {
                val next = batchBuffer.poll() ?: break
                items.add(next)
            }
            if (items.isEmpty()) return
            Logger.d("EpgLocalSourceD", "batch insert: ${items.size} каналов одной транзакцией")
            items.forEach { epgCacheDao.insert(it.cacheEntity) }
            epgDao.batchInsertWithClearByDate(
                items.map { EpgBatchItem(it.cacheEntity.channelId, it.epgList, it.dates) }
            )
        }
    }

    /**
     * Clears pending requests and all bans, but leaves in-flight loads and batchBuffer untouched.
     */
    internal suspend fun clearAll() {
        mutex.withLock {
            queueList.clear()
            timeoutList.clear()
        }
    }
}
