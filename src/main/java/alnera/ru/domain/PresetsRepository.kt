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
}
