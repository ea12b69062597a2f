/*
 * Reads and writes single values in a private SharedPreferences file, one key per value, and
 * serves both the legacy and the common PresetsRepository interfaces. Some getters read elsewhere
 * instead: FileManager, SettingsManager and TLoader, each through the context. Writes use apply:
 * the in-memory value changes at once and reaches disk later. getInstance keeps one instance per
 * process on the application context, so every caller works on the same preferences object.
 */
package alnera.ru.data.presets

import android.content.Context
import android.content.SharedPreferences
import alnera.ru.domain.ProfileType
import alnera.ru.domain.Trigger
import alnera.ru.domain.VideoQuality
import alnera.ru.mathlibrary.TLoader
import alnera.ru.mathlibrary.FileManager
import alnera.ru.mathlibrary.SettingsManager
import alnera.ru.domain.PresetsRepository
import alnera.ru.common.domain.repositories.presets.PresetsRepository as CommonPresetsRepository

/**
 * The app's stored settings (preferences file "presets"), for the legacy and the newer classes.
 */
class PresetsRepositoryImpl private constructor(private val context: Context) : PresetsRepository, CommonPresetsRepository {
    /**
     * Opened once per instance. MODE_PRIVATE limits the file to this app.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Defaults to 0. When this is still 0 and the region dialog has not been shown, the main
     * screen's start asks the user for a region.
     */
    override fun getUserRegion(): Int = preferences.getInt(USER_REGION, 0)

    override fun saveUserRegion(region: Int) = preferences.edit().putInt(USER_REGION, region).apply()

    /**
     * orEmpty turns the platform-typed result into a non-null String. Absent, the value is an
     * empty string.
     */
    override fun getRegionName(): String = preferences.getString(REGION_NAME, "").orEmpty()

    override fun saveRegionName(name: String) = preferences.edit().putString(REGION_NAME, name).apply()

    override fun setUserIsNotIgnoreRegion() = preferences.edit().putBoolean(USER_IS_NOT_IGNORE_REGION, true).apply()

    override fun getUpdatePlaylist(): Boolean = preferences.getBoolean(UPDATE_PLAYLIST, false)

    override fun setUpdatePlaylist(isNeedUpdate: Boolean) = preferences.edit().putBoolean(UPDATE_PLAYLIST, isNeedUpdate).apply()

    override fun getMobilePriority(): Boolean = preferences.getBoolean(MOBILE_PRIORITY, false)

    override fun setMobilePriority(isMobile: Boolean) = preferences.edit().putBoolean(MOBILE_PRIORITY, isMobile).apply()

    override fun getSubscriptionEmail(): String = preferences.getString(SUBSCRIPTION_EMAIL, "").orEmpty()

    override fun setSubscriptionEmail(email: String) = preferences.edit().putString(SUBSCRIPTION_EMAIL, email).apply()

    /**
     * Defaults to 1, not 0, when no count was saved.
     */
    override fun getInetAddressesCount(): Int = preferences.getInt(INET_ADDRESSES_COUNT, 1)

    override fun saveInetAddressesCount(count: Int) = preferences.edit().putInt(INET_ADDRESSES_COUNT, count).apply()

    /**
     * A missing key falls back to DEFAULT. A stored string that matches no ProfileType constant
     * makes valueOf throw IllegalArgumentException.
     */
    override fun getProfileType(): ProfileType =
        ProfileType.valueOf(preferences.getString(PROFILE_TYPE, null) ?: ProfileType.DEFAULT.name)

    override fun setProfileType(profileType: ProfileType) = preferences.edit().putString(PROFILE_TYPE, profileType.name).apply()

    /**
     * The key is the prefix plus the profile name, for example last_channel_id_DEFAULT, so each
     * profile keeps its own last channel. Passing a null id removes that key, so the getter
     * returns null again.
     */
    override fun setLastChannelId(channelId: String?, profileType: ProfileType) =
        preferences.edit().putString(LAST_CHANNEL_ID + profileType.name, channelId).apply()

    override fun getLastChannelId(profileType: ProfileType): String? = preferences.getString(LAST_CHANNEL_ID + profileType.name, null)

    override fun getShowInToast(): Boolean = preferences.getBoolean(SHOW_IN_TOAST, false)

    /**
     * One-way flag: this class has no call that sets it back to false.
     */
    override fun setShowInToast() = preferences.edit().putBoolean(SHOW_IN_TOAST, true).apply()

    override fun getShowPremiumShowCase(): Boolean = preferences.getBoolean(SHOW_PREMIUM_SHOWCASE, false)

    override fun setShowPremiumShowCase() = preferences.edit().putBoolean(SHOW_PREMIUM_SHOWCASE, true).apply()

    override fun getMobilePriorityBeforeSub(): Boolean = preferences.getBoolean(MOBILE_PRIORITY_BEFORE_SUB, false)

    /**
     * Snapshots getMobilePriority() at call time. Later changes to mobile priority leave this copy
     * as it was until this is called again.
     */
    override fun setMobilePriorityBeforeSub() = preferences.edit().putBoolean(MOBILE_PRIORITY_BEFORE_SUB, getMobilePriority()).apply()

    /**
     * Inverted: true while the trigger is still pending. It turns false for good once
     * completeTrigger stores true under trigger_ plus the trigger's name.
     */
    override fun getTrigger(trigger: Trigger): Boolean = !preferences.getBoolean(TRIGGER + trigger.name, false)

    override fun completeTrigger(trigger: Trigger) = preferences.edit().putBoolean(TRIGGER + trigger.name, true).apply()

    override fun isHasSubscription(): Boolean = preferences.getBoolean(HAS_SUBSCRIPTION, false)

    override fun setHasSubscription(hasSubscription: Boolean) = preferences.edit().putBoolean(HAS_SUBSCRIPTION, hasSubscription).apply()

    override fun setAdv(advert: Boolean) = preferences.edit().putBoolean(ADVERT, advert).apply()

    override fun getPaymentUrl(): String = preferences.getString(PAYMENT_URL, "").orEmpty()

    override fun setPaymentUrl(url: String) = preferences.edit().putString(PAYMENT_URL, url).apply()

    override fun isRegionDialogShown(): Boolean = preferences.getBoolean(REGION_DIALOG_SHOWN, false)

    override fun setRegionDialogShown() = preferences.edit().putBoolean(REGION_DIALOG_SHOWN, true).apply()

    /**
     * Defaults to 0L when nothing was saved.
     */
    override fun getPlaylistValid(): Long = preferences.getLong(PLAYLIST_VALID, 0L)

    override fun setPlaylistValid(valid: Long) = preferences.edit().putLong(PLAYLIST_VALID, valid).apply()

    override fun isFavouritesMigrated(): Boolean = preferences.getBoolean(FAVOURITES_MIGRATED, false)

    override fun setFavouritesMigrated() = preferences.edit().putBoolean(FAVOURITES_MIGRATED, true).apply()

    override fun getAppmetricaDeviceId(): String = preferences.getString(APPMETRICA_DEVICE_ID, "").orEmpty()

    /**
     * Unlike their neighbours, these two read through FileManager, not this preferences file.
     */
    override fun getLastChannelForDebugInfo(): String? = FileManager.Channel.getLastChannelId(context)

    override fun getLastChannelIsForeign(): String? = FileManager.Channel.getLastChannelIsForeign(context)

    override fun getLastChannelDrmStatus(): String? = preferences.getString(LAST_CHANNEL_DRM_STATUS, null)

    override fun getLastPlayerQuality(): String? = preferences.getString(LAST_PLAYER_QUALITY, null)

    override fun getLastPlayerError(): String? = preferences.getString(LAST_PLAYER_ERROR, null)

    override fun getSubscriptionName(): String = preferences.getString(SUBSCRIPTION_NAME, "").orEmpty()

    /**
     * These delegate to SettingsManager, which reads its own stored settings through the context.
     */
    override fun getMoscowFlag(): Boolean = SettingsManager.UserTimeZone.getMoscowFlag(context)

    override fun getTimerFlag(): Boolean = SettingsManager.getTimerFlag(context)

    override fun getTimerTime(): Int = SettingsManager.getTimerTime(context)

    override fun getUserTimeZone(): String = SettingsManager.UserTimeZone.getUserTimeZone(context)

    /**
     * HIGH wins when both flags are true. A flag that is false or absent counts as off, because ==
     * true also rejects null. Example: HIGH_VIDEO false and LOW_VIDEO true gives LOW; both off
     * gives AUTO.
     */
    override fun getVideoQuality(): VideoQuality {
        val settings = SettingsManager.loadParametersSettings(context)
        return when {
            settings[SettingsManager.HIGH_VIDEO] == true -> VideoQuality.HIGH
            settings[SettingsManager.LOW_VIDEO] == true -> VideoQuality.LOW
            else -> VideoQuality.AUTO
        }
    }

    /**
     * Read through TLoader, not this preferences file.
     */
    override fun isSystemTheme(): Boolean = TLoader.getAdaptiveTheme(context)

    /**
     * Keys in the presets file. Renaming one makes the value stored under the old name
     * unreachable, so the getter falls back to its default.
     */
    companion object {
        private const val PREFERENCES = "presets"
        private const val USER_REGION = "user_region"
        private const val REGION_NAME = "region_name"
        private const val USER_IS_NOT_IGNORE_REGION = "user_is_not_ignore_region"
        private const val UPDATE_PLAYLIST = "update_playlist"
        private const val MOBILE_PRIORITY = "mobile_priority"
        private const val SUBSCRIPTION_EMAIL = "subscription_email"
        private const val INET_ADDRESSES_COUNT = "inet_addresses_count"
        private const val PROFILE_TYPE = "profile_type"
        // Prefix only: the profile type's name is appended, giving one key per profile.
        private const val LAST_CHANNEL_ID = "last_channel_id_"
        private const val SHOW_IN_TOAST = "show_in_toast"
        private const val SHOW_PREMIUM_SHOWCASE = "show_premium_showcase"
        private const val MOBILE_PRIORITY_BEFORE_SUB = "mobile_priority_before_sub"
        // Prefix only: the Trigger constant's name is appended, giving one key per trigger.
        private const val TRIGGER = "trigger_"
        private const val HAS_SUBSCRIPTION = "has_subscription"
        private const val ADVERT = "advert"
        private const val PAYMENT_URL = "payment_url"
        private const val REGION_DIALOG_SHOWN = "region_dialog_shown"
        private const val PLAYLIST_VALID = "playlist_valid"
        private const val FAVOURITES_MIGRATED = "favourites_migrated"
        private const val APPMETRICA_DEVICE_ID = "appmetrica_device_id"
        private const val LAST_CHANNEL_DRM_STATUS = "last_channel_drm_status"
        private const val LAST_PLAYER_QUALITY = "last_player_quality"
        private const val LAST_PLAYER_ERROR = "last_player_error"
        private const val SUBSCRIPTION_NAME = "subscription_name"

        // Volatile so the unlocked read in getInstance sees a fully built instance written by
        // another thread.
        @Volatile
        private var instance: PresetsRepositoryImpl? = null

        // Double-checked locking: the first read is the lock-free fast path. The second check
        // inside synchronized stops two threads from each building an instance. Keeping the
        // application context, not the caller's, means an activity passed here is not held for the
        // life of the process.
        @JvmStatic
        fun getInstance(context: Context): PresetsRepositoryImpl = instance ?: synchronized(this) {
            instance ?: PresetsRepositoryImpl(context.applicationContext).also { instance = it }
        }
    }
}
