/*
 * Keeps the client settings. forceUpdateConfig and downloadInformation each run a blocking OkHttp
 * request on a new thread and answer through the given callback on that thread. A settings
 * download is parsed by Moshi, written by save table by table into the database, and its packs
 * then go to a processor shared across the process. Most getters read back from the database,
 * mostly as Rx or Flow streams that follow later writes; a few block for the first value.
 */
package alnera.ru.data.config

import alnera.ru.common.domain.utils.TimeUtil
import alnera.ru.ctv.Values.Brakepoints
import alnera.ru.data.local.AppDatabase
import alnera.ru.domain.Converters
import alnera.ru.domain.PresetsRepository
import alnera.ru.domain.config.ConfigRepository
import alnera.ru.domain.models.Data
import alnera.ru.domain.models.config.AdsBeatData
import alnera.ru.domain.models.config.AdsBeatGlobalData
import alnera.ru.domain.models.config.AdsChannelData
import alnera.ru.domain.models.config.AdsChannelsDefaultsData
import alnera.ru.domain.models.config.AdsData
import alnera.ru.domain.models.config.AdsTeletargetData
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.config.DocsData
import alnera.ru.domain.models.config.MidrollChannelsData
import alnera.ru.domain.models.config.PackData
import alnera.ru.domain.models.config.PacksChannelData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.models.config.TeleportData
import alnera.ru.domain.requests.ConfigInterface
import alnera.ru.domain.requests.RequestInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.internal.LinkedTreeMap
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.Single
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.reactive.asFlow
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The client settings: downloaded from the settings server (GET api/v1/client-settings with the
 * device's time zone and the user's region), parsed into ConfigData and stored in the app's
 * database, ads, documents, payment and midroll channels in their own tables; read back from there.
 */
class ConfigRepositoryImpl(
    private val database: AppDatabase,
    private val presetsRepository: PresetsRepository,
    private val okHttpClient: OkHttpClient = OkHttpClient(),
) : ConfigRepository {
    /**
     * Reflection-based Kotlin adapter, added last so that any other adapters take precedence. It
     * applies the model's default values and throws on a missing non-null field, which download
     * lets propagate.
     */
    private val configAdapter = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build().adapter(ConfigData::class.java)
    /**
     * Used only by getEpgCategoryFlowable, to turn the stored EPG category column back into ids.
     */
    private val converters = Converters()

    override fun setMobilePriority(checked: Boolean) = presetsRepository.setMobilePriority(checked)

    /** The info request (GET on the info domain): its whole answer, which also goes into problem reports. */
    override fun downloadInformation(requestInterface: RequestInterface<String>?) {
        // The request blocks, so it runs on its own thread. The callback is invoked on that
        // thread, not the main one, and a null callback simply discards the answer.
        Thread {
            val result = runCatching {
                okHttpClient.newCall(Request.Builder().url("${Brakepoints.schemeType}://${Brakepoints.infoDomain}/").build()).execute().use {
                    // A non-2xx answer throws here and reaches onError as text such as
                    // "java.lang.IllegalStateException: info: HTTP 503".
                    check(it.isSuccessful) { "info: HTTP ${it.code}" }
                    it.body!!.string()
                }
            }
            result.onSuccess { requestInterface?.onSuccess(it) }
            result.onFailure { requestInterface?.onError(it.toString()) }
        }.start()
    }

    /**
     * runCatching catches any failure in download (network, HTTP status, parsing or a database
     * write) and reports it through onConfigError. On success the freshly stored config is passed
     * on.
     */
    override fun forceUpdateConfig(configInterface: ConfigInterface?) {
        Thread {
            val result = runCatching { download() }
            result.onSuccess { configInterface?.onConfigUpdated(it) }
            result.onFailure { configInterface?.onConfigError(it.toString()) }
        }.start()
    }

    /**
     * Runs the same download and store with no callback, so the result shows only through the
     * database streams.
     */
    override fun updateConfigOnResume() = forceUpdateConfig(null)

    /** Downloads, parses and stores the settings. */
    private fun download(): ConfigData {
        // tz is always sent. region_code is added only for a positive stored region: region 5 adds
        // region_code=5, while 0 leaves the parameter out.
        val url = "https://${Brakepoints.firstDomainName}/${Brakepoints.clientSettingsBaseUrl}".toHttpUrl().newBuilder()
            .addQueryParameter("tz", TimeUtil.getUserTimeZoneInHour().toString())
            .apply { presetsRepository.getUserRegion().takeIf { it > 0 }?.let { addQueryParameter("region_code", it.toString()) } }
            .build()
        val body = okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
            check(it.isSuccessful) { "client settings: HTTP ${it.code}" }
            it.body!!.string()
        }
        // A body that parses to JSON null makes !! throw, which the caller's runCatching reports
        // like any other failure.
        val config = configAdapter.fromJson(body)!!
        save(config)
        return config
    }

    private fun save(config: ConfigData) {
        // Each Completable is awaited in turn, outside a transaction. If a later write fails, the
        // earlier tables already hold the new data, and the exception goes up to
        // forceUpdateConfig.
        database.configDao().delete().blockingAwait()
        database.configDao().insert(config).blockingAwait()
        database.adsDao().delete().blockingAwait()
        // Each ad row gets its typeAds from its source list and whether it names channels. An ads
        // entry with no channels becomes default, and one with channels becomes default_target.
        // Midrolls likewise become midroll or midroll_target, and banners are always banner.
        database.adsDao().insert(
            config.ads.map { it.copy(typeAds = if (it.channels.isEmpty()) "default" else "default_target") } +
                config.adsMidroll.map { it.copy(typeAds = if (it.channels.isEmpty()) "midroll" else "midroll_target") } +
                config.adsBanners.map { it.copy(typeAds = "banner") }
        ).blockingAwait()
        database.docsDao().insert(config.docsData).blockingAwait()
        database.paymentDao().delete().blockingAwait()
        database.paymentDao().insert(config.payment).blockingAwait()
        presetsRepository.setPaymentUrl(config.payment.paymentMethodUrl)
        database.autoPauseDao().insert(config.autoPause).blockingAwait()
        database.midrollChannelsDao().delete().blockingAwait()
        database.midrollChannelsDao().insert(config.midrollChannels.map { MidrollChannelsData(it) }).blockingAwait()
        database.adsTeletargetDao().delete().blockingAwait()
        database.adsTeletargetDao().insert(config.adsTeletarget).blockingAwait()
        database.packsChannelDao().delete().blockingAwait()
        // The channels of all packs are flattened into one table, which getChannelsByPackDataId
        // later filters by packId.
        database.packsChannelDao().insert(config.packs.flatMap { it.channels }).blockingAwait()
        // Published last, after every table is written. As a BehaviorProcessor it replays this
        // list to anyone who subscribes later.
        packs.onNext(config.packs)
    }

    /**
     * The stored config as a stream. getConfig, getConfigFromCache, the ad beat getters, the
     * channel patterns and the Teleport getter all read through it.
     */
    private fun config(): Flowable<ConfigData> = database.configDao().getConfigFlowable()

    @Deprecated("Use getConfigFlow instead this method!")
    override fun getConfig(): Flowable<ConfigData> = config()

    /**
     * Emits Loading first. Then, for each emission of the table, it emits Info with the first row,
     * or Empty when the table has no row.
     */
    override fun getConfigFlow(): Flowable<Data<ConfigData>> = database.configDao().getConfigFlowableAsList()
        .map<Data<ConfigData>> { list -> list.firstOrNull()?.let { Data.Info(it) } ?: Data.Empty }
        .startWith(Data.Loading)

    override fun getConfigFromCache(): Flowable<ConfigData> = config()

    override fun getSubscriptionEmail(): String = presetsRepository.getSubscriptionEmail()

    override fun setSubscriptionEmail(email: String) = presetsRepository.setSubscriptionEmail(email)

    override fun getTargetAds(): Flowable<List<AdsData>> = database.adsDao().getAllTargetPrerolls()

    override fun getBanners(): Flowable<List<AdsData>> = database.adsDao().getBanners()

    /**
     * Blocks the calling thread until the table's stream first emits. With no config row the text
     * is empty.
     */
    override fun getShareText(): String = database.configDao().getConfigFlowableAsList().blockingFirst().firstOrNull()?.shareText.orEmpty()

    /**
     * A missing date reads as 0, as in getDateActivateV.
     */
    override fun getDateActivateM(): Flow<Long> = database.configDao().getDateActivateM().map { it ?: 0L }

    override fun getDateActivateV(): Flow<Long> = database.configDao().getDateActivateV().map { it ?: 0L }

    override fun getNskActivate(): Flowable<Long> = database.configDao().getNskActivate()

    override fun getDocsData(): Single<DocsData> = database.docsDao().getDocs()

    override fun getTargetMidrolls(): Flowable<List<AdsData>> = database.adsDao().getTargetMidrolls()

    override fun getAllMidrolls(): Flowable<List<AdsData>> = database.adsDao().getAllMidrolls()

    override fun getDefaultAds(): Flowable<List<AdsData>> = database.adsDao().getAllDefaultAds()

    /**
     * A missing value reads as 0, and in the next two getters a missing text reads as empty.
     */
    override fun getTimeDiff(): Flow<Long> = database.configDao().getTimeDiff().map { it ?: 0L }

    override fun getLimeEventsUrl(): Flow<String> = database.configDao().getLiveEventsUrl().map { it.orEmpty() }

    /** The qualities the automatic choice and the traffic saving may go up to. */
    override suspend fun getBitrateList(): List<Int> =
        database.configDao().getConfigListFlow().first().firstOrNull()?.let { listOf(it.maxQualityAuto, it.maxQualitySavingTraffic) }.orEmpty()

    /**
     * An empty result counts as 0 minutes, here and in getUserMinutes.
     */
    override fun getUserMinutesFlowable(): Flowable<Int> = database.configDao().getUserMinutesFlowable().map { it.firstOrNull() ?: 0 }

    override fun getUserMinutes(): Single<Int> = database.configDao().getUserMinutes().map { it.firstOrNull() ?: 0 }

    /**
     * Blocks the calling thread on the DAO query.
     */
    override fun getDefaultCategory(): Int? = database.configDao().getStartCategoryId().blockingGet()

    override fun getAdsBeatGlobalFlowable(): Flowable<AdsBeatGlobalData> = config().map { it.adsBeatGlobal }

    override fun getYandexSdkUrl(): LiveData<String> = database.configDao().getYandexSdkUrl().map { it.orEmpty() }

    /**
     * Converts only the first row; no row gives an empty list.
     */
    override fun getEpgCategoryFlowable(): Flowable<List<Long>> =
        database.configDao().getEpgCategoryFlowable().map { rows -> rows.firstOrNull()?.let(converters::toEpgCategory).orEmpty() }

    override fun getAdsBeatsFlowable(): Flowable<List<AdsBeatData>> = config().map { it.adsBeats }

    override fun getAdsTeletarget(): Flowable<List<AdsTeletargetData>> = database.adsTeletargetDao().getAdsTeletargetData()

    override fun getHbbTeletarget(): Flowable<List<AdsData>> = database.adsDao().getHbbTeletarget()

    /**
     * Takes only the first config the stream yields, so later writes are not seen by that Single.
     */
    override fun getAdsBeatGlobal(): Single<AdsBeatGlobalData>? = config().firstOrError().map { it.adsBeatGlobal }

    /** Fails with NoSuchElementException when the channel has no ad beat of its own. */
    override fun getAdsBeat(channelId: String): Single<AdsBeatData>? =
        config().firstOrError().map { config -> config.adsBeats.first { it.id == channelId } }

    override fun getPaymentData(): LiveData<List<PaymentData>> = database.paymentDao().getPaymentData()

    /** The packs of the settings downloaded last in this run (the config table does not keep them). */
    override fun getPacksData(): Flowable<List<PackData>> = packs

    /**
     * Emits nothing until a download succeeds in this process, because the processor starts with
     * no value.
     */
    override fun getPacksDataFlow(): Flow<List<PackData>> = getPacksData().asFlow()

    /**
     * Runs the query on subscription and emits the pack's channels once; later table changes are
     * not re-emitted. The id is bound as a query argument, and use closes the cursor.
     */
    override fun getChannelsByPackDataId(id: String): Flowable<List<PacksChannelData>> = Flowable.fromCallable {
        database.query(SimpleSQLiteQuery("SELECT * FROM packs_channels WHERE packId = ?", arrayOf(id))).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                // generateSequence hands back the same cursor after each move, so each row is read
                // here before toList moves the cursor on. A missing column throws.
                PacksChannelData(
                    it.getString(it.getColumnIndexOrThrow("packId")), it.getString(it.getColumnIndexOrThrow("address")),
                    it.getString(it.getColumnIndexOrThrow("channelId")), it.getString(it.getColumnIndexOrThrow("image")),
                    it.getString(it.getColumnIndexOrThrow("nameEn")), it.getString(it.getColumnIndexOrThrow("nameRu")),
                )
            }.toList()
        }
    }

    override fun getAllWithTarget(): Flowable<List<AdsData>> = database.adsDao().getAllWithTarget()

    /**
     * Copies adsChannels into a new LinkedTreeMap for each config the stream emits.
     */
    override fun getChannelsPatterns(): Flowable<LinkedTreeMap<String, AdsChannelData>> =
        config().map { config -> LinkedTreeMap<String, AdsChannelData>().apply { putAll(config.adsChannels) } }

    override fun getValvoroIntervalRequestInterval(): Flowable<Long> = database.configDao().getValvoroIntervalRequestInterval()

    override fun getValvoroCacheTime(): Flowable<Long> = database.configDao().getValvoroCacheTime()

    /**
     * True when the channel appears at least once in the midroll channels table.
     */
    override fun isMidrollEnabledForChannelId(channelId: String): Flowable<Boolean> =
        database.midrollChannelsDao().getChannelIdCount(channelId).map { it > 0 }

    /**
     * Wraps each config's single Teleport setting in a one-item list.
     */
    override fun getTeleportData(): Flowable<List<TeleportData>> = config().map { listOf(it.teleportState) }

    override fun channelInMidRollChannels(channelId: String): Flow<Long> = database.midrollChannelsDao().containsChannel(channelId)

    override fun getDefaultChannelsPattern(): Flowable<AdsChannelsDefaultsData> = database.configDao().getDefaultChannelsPattern()

    private companion object {
        // Lives in the companion, so every instance of this repository shares one processor and
        // its last list.
        val packs: BehaviorProcessor<List<PackData>> = BehaviorProcessor.create()
    }
}
