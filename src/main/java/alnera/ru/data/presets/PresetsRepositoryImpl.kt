package alnera.ru.data.presets

import android.content.Context
import android.content.SharedPreferences
import alnera.ru.common.domain.repositories.presets.PresetsRepository as CommonPresetsRepository

/**
 * The app's stored settings (preferences file "presets").
 */
class PresetsRepositoryImpl private constructor(context: Context) : CommonPresetsRepository {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun getInetAddressesCount(): Int = preferences.getInt(INET_ADDRESSES_COUNT, 1)

    override fun saveInetAddressesCount(count: Int) {
        preferences.edit().putInt(INET_ADDRESSES_COUNT, count).apply()
    }

    companion object {
        private const val PREFERENCES = "presets"
        private const val INET_ADDRESSES_COUNT = "inet_addresses_count"

        @Volatile
        private var instance: PresetsRepositoryImpl? = null

        @JvmStatic
        fun getInstance(context: Context): PresetsRepositoryImpl = instance ?: synchronized(this) {
            instance ?: PresetsRepositoryImpl(context.applicationContext).also { instance = it }
        }
    }
}
