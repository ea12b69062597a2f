package alnera.ru.domain

import java.util.Locale
import java.util.TimeZone

import alnera.ru.ctv.Statitics.ProfileReporter
import alnera.ru.domain.utils.ChannelsDisplayMods

/**
 * The statistics of this run of the app: the user's profile is reported once per run.
 */
object StatisticSingleton {
    private var isProfileSent = false

    /**
     * Reports the profile from the stored settings, the first time only. The legacy settings have
     * no location, layout, favourites-display or VPN setting: those go as not allowed, a list, none
     * and off.
     */
    @Synchronized
    fun sendProfileIfNeeded(presetsRepository: PresetsRepository, isTvMode: Boolean) {
        if (isProfileSent) return
        isProfileSent = true
        ProfileReporter.sendProfile(
            presetsRepository.isHasSubscription(), presetsRepository.getSubscriptionName(), presetsRepository.getRegionName(),
            presetsRepository.getMoscowFlag(), presetsRepository.isSystemTheme(), presetsRepository.getVideoQuality(),
            presetsRepository.getMobilePriority(), presetsRepository.getUserTimeZone(), TimeZone.getDefault().id, isTvMode,
            false, presetsRepository.getProfileType(), Locale.getDefault().language, ChannelsDisplayMods.LINE, null, false,
        )
    }
}
