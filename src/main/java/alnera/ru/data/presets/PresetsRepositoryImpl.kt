package alnera.ru.data.presets

import android.content.Context
import android.content.SharedPreferences
import alnera.ru.domain.PresetsRepository
import alnera.ru.common.domain.repositories.presets.PresetsRepository as CommonPresetsRepository

/**
 * The app's stored settings (preferences file "presets"), for the legacy and the newer classes.
 */
class PresetsRepositoryImpl private constructor(context: Context) : PresetsRepository, CommonPresetsRepository {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun getUserRegion(): Int = preferences.getInt(USER_REGION, 0)

    override fun saveUserRegion(region: Int) = preferences.edit().putInt(USER_REGION, region).apply()

    override fun getRegionName(): String = preferences.getString(REGION_NAME, "").orEmpty()

    override fun saveRegionName(name: String) = preferences.edit().putString(REGION_NAME, name).apply()

    override fun setUserIsNotIgnoreRegion() = preferences.edit().putBoolean(USER_IS_NOT_IGNORE_REGION, true).apply()

    override fun getUpdatePlaylist(): Boolean = preferences.getBoolean(UPDATE_PLAYLIST, false)

    override fun setUpdatePlaylist(isNeedUpdate: Boolean) = preferences.edit().putBoolean(UPDATE_PLAYLIST, isNeedUpdate).apply()

    override fun getMobilePriority(): Boolean = preferences.getBoolean(MOBILE_PRIORITY, false)

    override fun setMobilePriority(isMobile: Boolean) = preferences.edit().putBoolean(MOBILE_PRIORITY, isMobile).apply()

    override fun getSubscriptionEmail(): String = preferences.getString(SUBSCRIPTION_EMAIL, "").orEmpty()

    override fun setSubscriptionEmail(email: String) = preferences.edit().putString(SUBSCRIPTION_EMAIL, email).apply()

    override fun getInetAddressesCount(): Int = preferences.getInt(INET_ADDRESSES_COUNT, 1)

    override fun saveInetAddressesCount(count: Int) = preferences.edit().putInt(INET_ADDRESSES_COUNT, count).apply()

    companion object {
        private const val PREFERENCES = "presets"
        private const val USER_REGION = "user_region"
        private const val REGION_NAME = "region_name"
        private const val USER_IS_NOT_IGNORE_REGION = "user_is_not_ignore_region"
        private const val UPDATE_PLAYLIST = "update_playlist"
        private const val MOBILE_PRIORITY = "mobile_priority"
        private const val SUBSCRIPTION_EMAIL = "subscription_email"
        private const val INET_ADDRESSES_COUNT = "inet_addresses_count"

        @Volatile
        private var instance: PresetsRepositoryImpl? = null

        @JvmStatic
        fun getInstance(context: Context): PresetsRepositoryImpl = instance ?: synchronized(this) {
            instance ?: PresetsRepositoryImpl(context.applicationContext).also { instance = it }
        }
    }
}
