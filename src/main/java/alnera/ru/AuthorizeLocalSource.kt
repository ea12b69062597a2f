/*
 * Keeps the device's authorization state in two stores: plain values in the injected
 * SharedPreferences, each under its own key from the companion object, and the logged-in account
 * as a row through UserDao. Readers never return null; a missing string comes back empty and a
 * missing profile id as 0. Writers use apply, so the in-memory value changes at once and reaches
 * disk later.
 */
package alnera.ru

import android.content.SharedPreferences
import alnera.ru.common.data.database.daos.user.UserDao
import alnera.ru.common.data.database.entities.user.UserEntity
import javax.inject.Inject
import javax.inject.Named

/**
 * What the device keeps of its authorization: the profile, fingerprint, tokens and e-mails in the
 * preferences "authorize_shared_preferences", the logged-in account in the user table.
 */
class AuthorizeLocalSource @Inject constructor(
    @Named("authorize_shared_preferences") private val preferences: SharedPreferences,
    private val userDao: UserDao,
) {
    /**
     * 0 when no profile id has been stored.
     */
    fun getProfileId(): Long = preferences.getLong(PROFILE_ID, 0L)

    fun setProfileId(id: Long) = preferences.edit().putLong(PROFILE_ID, id).apply()

    /**
     * A missing key already yields the empty default; orEmpty only turns the platform's nullable
     * return into a String.
     */
    fun getFingerPrint(): String = preferences.getString(FINGERPRINT, "").orEmpty()

    fun setFingerPrint(fingerPrint: String) = preferences.edit().putString(FINGERPRINT, fingerPrint).apply()

    fun getProfileToken(): String = preferences.getString(PROFILE_TOKEN, "").orEmpty()

    fun setProfileToken(token: String) = preferences.edit().putString(PROFILE_TOKEN, token).apply()

    fun getMainToken(): String = preferences.getString(MAIN_TOKEN, "").orEmpty()

    fun setMainToken(token: String) = preferences.edit().putString(MAIN_TOKEN, token).apply()

    /**
     * A null token removes the key, as putString with null does in SharedPreferences.
     */
    fun setSocialToken(token: String?) = preferences.edit().putString(SOCIAL_TOKEN, token).apply()

    fun getUserEmail(): String = preferences.getString(USER_EMAIL, "").orEmpty()

    fun getSocialEmail(): String = preferences.getString(SOCIAL_EMAIL, "").orEmpty()

    fun setSocialEmail(email: String) = preferences.edit().putString(SOCIAL_EMAIL, email).apply()

    /** Keeps the account that logged in on this device. */
    suspend fun saveUser(id: Long, email: String) {
        preferences.edit().putString(USER_EMAIL, email).apply()
        // The e-mail reaches the preferences before the row is inserted, so if the insert throws,
        // the preferences keep the new e-mail.
        userDao.insert(UserEntity(id, email))
    }

    /** Forgets the account: its tokens, e-mails and row; the device's profile and fingerprint stay. */
    suspend fun clearUserData() {
        preferences.edit().remove(MAIN_TOKEN).remove(SOCIAL_TOKEN).remove(USER_EMAIL).remove(SOCIAL_EMAIL).apply()
        userDao.clear()
    }

    /**
     * Answers from the user table only, not from the e-mail kept in the preferences.
     */
    suspend fun isLoggedUserExists(): Boolean = userDao.getUser() != null

    private companion object {
        const val PROFILE_ID = "profile_id"
        const val FINGERPRINT = "fingerprint"
        const val PROFILE_TOKEN = "profile_token"
        const val MAIN_TOKEN = "main_token"
        const val SOCIAL_TOKEN = "social_token"
        const val USER_EMAIL = "user_email"
        const val SOCIAL_EMAIL = "social_email"
    }
}
