package alnera.ru.domain

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.reactive.asFlow

import alnera.ru.domain.channel.ChannelUseCase
import alnera.ru.domain.config.ConfigUseCase
import alnera.ru.domain.epg.EpgUseCase
import alnera.ru.domain.legacy.MigrationManager
import alnera.ru.domain.models.ConditionsData
import alnera.ru.domain.models.UserRegionData
import alnera.ru.domain.models.config.ConfigData
import alnera.ru.domain.models.config.PaymentData
import alnera.ru.domain.playlist.PlaylistInfo
import alnera.ru.domain.playlist.PlaylistUseCase
import alnera.ru.domain.requests.ConfigInterface
import alnera.ru.domain.usecases.RegionsUseCase
import alnera.ru.domain.utils.SingleEvent
import alnera.ru.domain.utils.models.Configuration

/**
 * The main screen's start: client settings, then the region question, then the playlist; the
 * profile's channels; the user's region; the subscription state that billing reports.
 */
class MainUseCase(
    private val mutableConfigUpdate: MutableLiveData<Boolean>,
    private val playlistUseCase: PlaylistUseCase,
    private val configUseCase: ConfigUseCase,
    private val channelUseCase: ChannelUseCase,
    private val epgUseCase: EpgUseCase,
    private val presetsRepository: PresetsRepository,
    private val migrationManager: MigrationManager,
    private val conditionsData: ConditionsData,
    private val configuration: Configuration,
    private val statisticSingleton: StatisticSingleton,
) {
    private val regionsUseCase = RegionsUseCase(configUseCase.configRepository, presetsRepository, configUseCase)
    private val profileType = MutableLiveData(presetsRepository.getProfileType())
    private val subscriptions = MutableLiveData<SingleEvent<Boolean>>()
    private var mutableRegionDialog: MutableLiveData<UserRegionData>? = null

    fun getProfileType(): ProfileType = presetsRepository.getProfileType()

    /**
     * Starts the screen for profileType: the older release's data moved in (needToMigrate), a
     * channel asked for by a notification kept, the client settings updated (with the region
     * question when the user has not chosen a region) and the playlist downloaded.
     */
    fun init(
        intent: Intent?,
        mutableRegionDialog: MutableLiveData<UserRegionData>,
        profileType: ProfileType = presetsRepository.getProfileType(),
        needToMigrate: Boolean = false,
    ) {
        this.mutableRegionDialog = mutableRegionDialog
        presetsRepository.setProfileType(profileType)
        this.profileType.postValue(profileType)
        if (needToMigrate) migrationManager.migrate()
        processIntent(intent)
        updateConfig(thenDownloadPlaylist = true)
    }

    fun updateConfig() = updateConfig(thenDownloadPlaylist = false)

    private fun updateConfig(thenDownloadPlaylist: Boolean) {
        configUseCase.forceUpdateConfig(object : ConfigInterface {
            override fun onConfigUpdated(configData: ConfigData) {
                mutableConfigUpdate.postValue(true)
                if (presetsRepository.getUserRegion() == 0 && !presetsRepository.isRegionDialogShown()) {
                    mutableRegionDialog?.postValue(UserRegionData(0, configData.region.code, configData.regions))
                }
                if (thenDownloadPlaylist) downloadPlaylist()
            }

            override fun onConfigError(message: String) {
                mutableConfigUpdate.postValue(false)
                if (thenDownloadPlaylist) downloadPlaylist()
            }
        })
    }

    fun downloadPlaylist() = playlistUseCase.downloadPlaylist()

    /** The current profile's channels, following profile changes and the stored playlist. */
    fun getChannels(): LiveData<PlaylistInfo> = profileType.switchMap { profile ->
        channelUseCase.getChannels(profile).asFlow().map { PlaylistInfo(it, profile) }.asLiveData()
    }

    /** An event each time billing reports another subscription state. */
    fun getSubscriptions(): LiveData<SingleEvent<Boolean>> = subscriptions

    fun getPlaylistStatus(): LiveData<DataStatus> = playlistUseCase.getStatus()

    fun regionDialogWasShown() = presetsRepository.setRegionDialogShown()

    /** Coming back to the screen updates the client settings. */
    fun setResumedState(isResumed: Boolean) {
        if (isResumed) configUseCase.updateConfigOnResume()
    }

    /** The user's choice of region: stored, then the settings and playlist of that region loaded. */
    fun updateUserRegion(code: Int, name: String) {
        presetsRepository.setRegionDialogShown()
        if (regionsUseCase.setUserRegion(code, name)) updateConfig(thenDownloadPlaylist = true)
    }

    fun setAdv(advert: Boolean) = presetsRepository.setAdv(advert)

    fun setHasSubscriptionCache(value: Boolean) {
        if (value != presetsRepository.isHasSubscription()) subscriptions.postValue(SingleEvent(value))
        presetsRepository.setHasSubscription(value)
    }

    fun isHasSubscriptionCache(): Boolean = presetsRepository.isHasSubscription()

    /** A notification's "open_channel:ID" (click_action or .extra.payload) becomes the channel to open. */
    fun processIntent(intent: Intent?) {
        val action = intent?.getStringExtra("click_action") ?: intent?.getStringExtra(".extra.payload") ?: return
        val parts = action.split(":").map { it.trim() }
        if (parts.size == 2 && parts[0] == "open_channel") presetsRepository.setLastChannelId(parts[1], getProfileType())
    }

    fun sendProfileIfNeeded() = statisticSingleton.sendProfileIfNeeded(presetsRepository, configuration.isTvMode)

    fun getPaymentData(): LiveData<List<PaymentData>> = configUseCase.getPaymentData()

    fun getYandexSdkUrl(): LiveData<String> = configUseCase.getYandexSdkUrl()
}
