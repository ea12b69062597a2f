package alnera.ru.domain

/**
 * The app's stored settings that the legacy classes read and write.
 */
interface PresetsRepository {
    /** The region the user chose, 0 for none. */
    fun getUserRegion(): Int

    fun saveUserRegion(region: Int)

    fun getRegionName(): String

    fun saveRegionName(name: String)

    /** The user chose a region: it is no longer replaced by the server's. */
    fun setUserIsNotIgnoreRegion()

    /** Whether the playlist must be loaded again (its region changed). */
    fun getUpdatePlaylist(): Boolean

    fun setUpdatePlaylist(isNeedUpdate: Boolean)

    fun getMobilePriority(): Boolean

    fun setMobilePriority(isMobile: Boolean)

    fun getSubscriptionEmail(): String

    fun setSubscriptionEmail(email: String)
    /** The profile whose channels are shown. */
    fun getProfileType(): ProfileType

    fun setProfileType(profileType: ProfileType)

    /** The channel to open next under profileType; null forgets it. */
    fun setLastChannelId(channelId: String?, profileType: ProfileType)

    fun getLastChannelId(profileType: ProfileType): String?

    /** Whether the user has asked to be told where the playlist comes from. */
    fun getShowInToast(): Boolean

    fun setShowInToast()

    /** Whether the premium showcase was shown once. */
    fun getShowPremiumShowCase(): Boolean

    fun setShowPremiumShowCase()

    /** The traffic saving the user had before subscribing. */
    fun getMobilePriorityBeforeSub(): Boolean

    /** Keeps the current traffic saving, to restore it when the subscription ends. */
    fun setMobilePriorityBeforeSub()

    /** True while the hint has not been completed. */
    fun getTrigger(trigger: Trigger): Boolean

    fun completeTrigger(trigger: Trigger)

    /** The last known subscription state (what billing reported last). */
    fun isHasSubscription(): Boolean

    fun setHasSubscription(hasSubscription: Boolean)

    /** Whether ads are shown (what billing reported last). */
    fun setAdv(advert: Boolean)

    /** The payment page of the client settings. */
    fun getPaymentUrl(): String

    fun setPaymentUrl(url: String)

    fun isRegionDialogShown(): Boolean

    fun setRegionDialogShown()

    /** When the stored playlist stops being valid (epoch seconds). */
    fun getPlaylistValid(): Long

    fun setPlaylistValid(valid: Long)

    fun isFavouritesMigrated(): Boolean

    fun setFavouritesMigrated()

    // What a problem report tells about the app's state.

    fun getAppmetricaDeviceId(): String

    fun getLastChannelForDebugInfo(): String?

    fun getLastChannelIsForeign(): String?

    fun getLastChannelDrmStatus(): String?

    fun getLastPlayerQuality(): String?

    fun getLastPlayerError(): String?

    fun getSubscriptionName(): String

    fun getMoscowFlag(): Boolean

    fun getTimerFlag(): Boolean

    fun getTimerTime(): Int

    fun getUserTimeZone(): String

    fun getVideoQuality(): VideoQuality

    /** Whether the theme follows the system's day and night. */
    fun isSystemTheme(): Boolean
}
