/*
 * Builds objects by hand for Java and Kotlin callers. The Room database and Billing are created
 * once, lazily, and cached for the process; config repositories, use cases and view models are
 * built fresh on each call. The database and BillingModel are given the application context, so
 * the cached objects do not keep an activity alive.
 */
package alnera.ru.domain

import android.content.Context
import android.net.ConnectivityManager
import androidx.room.Room

import alnera.ru.common.data.api.ApiClient
import alnera.ru.common.data.api.ApiClientConfig
import alnera.ru.common.data.api.request.billing.BillingService
import alnera.ru.common.data.utils.Utils as WebViewUtils
import alnera.ru.common.domain.usecases.language.LanguageUseCase
import alnera.ru.ctv.Billing.mvvm.Billing
import alnera.ru.ctv.Billing.mvvm.model.BillingModel
import alnera.ru.ctv.Others.UserAgent
import alnera.ru.ctv.Others.Utils
import alnera.ru.ctv.ViewModels.QualityViewModel
import alnera.ru.ctv.ViewModels.SubscriptionBuyViewModel
import alnera.ru.ctv.ViewModels.SubscriptionEmailTransferViewModel
import alnera.ru.ctv.ViewModels.SubscriptionEmailTransferViewModelFactory
import alnera.ru.ctv.ViewModels.SubscriptionTransferViewModelFactory
import alnera.ru.ctv.ViewModels.SubscriptionViewModel
import alnera.ru.ctv.ViewModels.SubscriptionViewModelFactory
import alnera.ru.data.config.ConfigRepositoryImpl
import alnera.ru.data.local.AppDatabase
import alnera.ru.data.local.RoomMigration
import alnera.ru.data.presets.PresetsRepositoryImpl
import alnera.ru.domain.channel.ChannelUseCase
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.playlist.PlaylistUseCase
import alnera.ru.domain.usecases.PoliciesUseCase
import alnera.ru.domain.utils.models.Configuration

/**
 * The legacy screens' objects, built by hand: the app's database and stored settings, the client
 * settings and playlist, billing and the subscription screens' view models.
 */
object ManualDI {
    /** The host of the app's API (api v4: billing among others). */
    private const val API_DOMAIN = "api.tvservice.example"
    /**
     * Changing this name opens a new, empty database file instead of the existing one.
     */
    private const val DATABASE_NAME = "ctv_database"

    /**
     * Volatile so the unlocked reads in the double-checked locking below see fully built objects.
     */
    @Volatile
    private var database: AppDatabase? = null

    @Volatile
    private var billing: Billing? = null

    /**
     * Double-checked locking as in getInstance. database and provideBilling lock the same object,
     * and synchronized is reentrant, so buildBilling can call database while already holding the
     * lock.
     */
    private fun database(context: Context): AppDatabase = database ?: synchronized(this) {
        // Each listed migration runs when an existing file is opened at its start version; for
        // example, a version 14 file passes through MIGRATION_14_15.
        database ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
            .addTypeConverter(Converters())
            .addMigrations(RoomMigration.MIGRATION_6_7, RoomMigration.MIGRATION_14_15, RoomMigration.MIGRATION_16_17, RoomMigration.MIGRATION_23_24)
            .build()
            .also { database = it }
    }

    @JvmStatic
    fun providePresetsRepository(context: Context): PresetsRepository = PresetsRepositoryImpl.getInstance(context)

    /**
     * A new repository on each call, over the shared database and the presets singleton.
     */
    private fun configRepository(context: Context) = ConfigRepositoryImpl(database(context), providePresetsRepository(context))

    private fun configUseCase(context: Context) = ConfigUseCase(configRepository(context))

    /**
     * Checked again on each call, not cached.
     */
    private fun isTvMode(context: Context) = Utils.isRunOnTV(context)

    /** The one Billing of the process (built with the first context asked for it). */
    @JvmStatic
    fun provideBilling(context: Context): Billing = billing ?: synchronized(this) { billing ?: buildBilling(context).also { billing = it } }

    /**
     * Runs only while billing is still null, inside provideBilling's lock.
     */
    private fun buildBilling(context: Context): Billing {
        val presets = providePresetsRepository(context)
        val playlistUseCase = PlaylistUseCase(
            database(context), presets, ChannelUseCase(database(context)), Configuration(UserAgent.getUserAgent(context), isTvMode(context)),
        )
        // This header map is also passed to BillingModel below, so the API client and the billing
        // model use the same headers.
        val apiClientConfig = ApiClientConfig(10, 30, ApiClient.getHeaderMap(UserAgent.getXLHDAgent(context), UserAgent.getUserAgent(context)))
        // getInstance returns the same singleton as presets above.
        val billingService = ApiClient(apiClientConfig, API_DOMAIN, PresetsRepositoryImpl.getInstance(context)).retrofit.create(BillingService::class.java)
        val billingModel = BillingModel(context.applicationContext, configUseCase(context), playlistUseCase, presets, billingService, apiClientConfig.headersMap)
        // The nullable cast passes null to Billing when the service is unavailable, instead of
        // throwing.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return Billing.getInstance(billingModel, isTvMode(context), connectivityManager, PoliciesUseCase(configRepository(context)))
    }

    /**
     * Each view model provider builds a fresh config use case but shares the cached Billing.
     */
    @JvmStatic
    fun provideQualityViewModel(context: Context): QualityViewModel =
        QualityViewModel(configUseCase(context), provideBilling(context), providePresetsRepository(context))

    @JvmStatic
    fun provideSubscriptionEmailTransferViewModel(context: Context): SubscriptionEmailTransferViewModel =
        SubscriptionEmailTransferViewModelFactory(configUseCase(context), provideBilling(context), LanguageUseCase())
            .create(SubscriptionEmailTransferViewModel::class.java)

    @JvmStatic
    fun provideSubscriptionBuyViewModel(context: Context): SubscriptionBuyViewModel =
        SubscriptionTransferViewModelFactory(providePresetsRepository(context), configUseCase(context), provideBilling(context), LanguageUseCase())
            .create(SubscriptionBuyViewModel::class.java)

    @JvmStatic
    fun provideSubscriptionViewModel(context: Context): SubscriptionViewModel =
        SubscriptionViewModelFactory(configUseCase(context), provideBilling(context), isTvMode(context), PoliciesUseCase(configRepository(context)), LanguageUseCase())
            .create(SubscriptionViewModel::class.java)

    /** Whether a web view can be made now (asked again each time). */
    @JvmStatic
    fun provideNotCacheWebViewAvailable(context: Context): Boolean = WebViewUtils.checkWebViewAvailable(context)
}
