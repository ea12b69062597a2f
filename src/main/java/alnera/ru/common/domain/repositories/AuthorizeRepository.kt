/*
 * Declares the authorization contract: a mutable profile id and fingerprint, token and email
 * getters, login checks, pin-code and social login, logout and clearing of user data. The checks,
 * profile authorization, logout, clearing and social login are suspend functions, while the
 * pin-code send returns a flow of DataState.
 */
package alnera.ru.common.domain.repositories

import kotlinx.coroutines.flow.Flow
import alnera.ru.common.domain.models.RequestFingerprintData
import alnera.ru.common.domain.utils.DataState

interface AuthorizeRepository {
    var profileId: Long
    var fingerPrint: String
    fun getMainToken(): String
    fun getUserEmail(): String
    fun getSocialEmail(): String
    suspend fun isLoggedUserExists(): Boolean
    suspend fun isLogged(): Boolean
    fun setProfileToken(token: String)
    fun setSocialToken(token: String?)
    /**
     * returnRegionIso defaults to a no-op, so callers that don't need the region can leave it out.
     */
    fun sendFingerprint(requestFingerprintData: RequestFingerprintData, returnRegionIso: (String) -> Unit = {})
    fun sendPinCode(code: String): Flow<DataState<Boolean>>
    suspend fun profileAuthorize(): Boolean
    suspend fun logout(): Boolean
    suspend fun clearUserData()

    suspend fun socialLogin(token: String, provider: String): Result<Unit>
}
