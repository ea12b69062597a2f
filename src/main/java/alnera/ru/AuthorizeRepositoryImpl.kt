/*
 * Implements AuthorizeRepository by passing each call either to the local source (profile id,
 * fingerprint, emails, tokens, stored user data) or to the remote source (device and social login,
 * pin code, fingerprint upload, session check, logout). Remote results are narrowed to Booleans,
 * Results or DataState flows. The class keeps no state of its own beyond the two sources.
 * sendFingerprint runs on a coroutine it starts itself and reports the region through a callback.
 */
package alnera.ru

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import alnera.ru.common.domain.models.RequestFingerprintData
import alnera.ru.common.domain.repositories.AuthorizeRepository
import alnera.ru.common.domain.utils.DataState

class AuthorizeRepositoryImpl @Inject constructor(
    private val authorizeRemoteSource: AuthorizeRemoteSource,
    private val authorizeLocalSource: AuthorizeLocalSource,
) : AuthorizeRepository {
    override var profileId: Long
        get() = authorizeLocalSource.getProfileId()
        set(value) { authorizeLocalSource.setProfileId(value) }

    override var fingerPrint: String
        get() = authorizeLocalSource.getFingerPrint()
        set(value) {
            authorizeLocalSource.setFingerPrint(value)
        }

    override fun getSocialEmail(): String {
        return authorizeLocalSource.getSocialEmail()
    }

    override fun getUserEmail(): String {
        return authorizeLocalSource.getUserEmail()
    }

    override fun setProfileToken(token: String) {
        authorizeLocalSource.setProfileToken(token)
    }

    override fun getMainToken(): String {
        return authorizeLocalSource.getMainToken()
    }

    override suspend fun profileAuthorize(): Boolean {
        return authorizeRemoteSource.loginDevice()
    }

    /**
     * Emits Loading first. A null result from the remote source then counts as success and becomes
     * Data(true). Any other result is an error state, which is emitted unchanged. The upstream
     * runs on the IO dispatcher.
     */
    override fun sendPinCode(code: String): Flow<DataState<Boolean>> = flow {
        emit(DataState.Loading)

        val errorPinCode = authorizeRemoteSource.sendPinCode(code)

        if (errorPinCode == null) {
            emit(DataState.Data(true))
        } else {
            emit(errorPinCode)
        }
    }.flowOn(Dispatchers.IO)

    override fun sendFingerprint(
        requestFingerprintData: RequestFingerprintData,
        returnRegionIso: (String) -> Unit,
    ) {
        // Each call creates a new scope that is not tied to the caller, so the method returns
        // before the upload finishes.
        CoroutineScope(Dispatchers.IO).launch {
            val state = authorizeRemoteSource.loadUserInfo()
            when (state) {
                is DataState.Data -> {
                    // Send the fingerprint with the IP reported by the user info
                    val request = requestFingerprintData.copy(ip = state.item.ip)
                    authorizeRemoteSource.sendFingerprint(request)

                    // The callback runs on the IO dispatcher and only when user info loaded. On
                    // failure the original request is sent with its own IP, and no region is
                    // reported.
                    val region = state.item.region.regionIso3166_2
                    returnRegionIso(region)
                }
                else -> {
                    authorizeRemoteSource.sendFingerprint(requestFingerprintData)
                }
            }
        }
    }

    override fun setSocialToken(token: String?) {
        authorizeLocalSource.setSocialToken(token)
    }

    override suspend fun isLogged(): Boolean {
        // A failed Result and a null value both count as not logged in.
        return authorizeRemoteSource.isLogged().getOrNull() ?: false
    }

    override suspend fun socialLogin(
        token: String,
        provider: String,
    ): Result<Unit> {
        return authorizeRemoteSource.loginSocial(token, provider)
    }

    override suspend fun logout(): Boolean {
        // Only whether the Result succeeded matters; its value is ignored.
        return authorizeRemoteSource.logout().isSuccess
    }

    override suspend fun clearUserData() {
        authorizeLocalSource.clearUserData()
    }

    override suspend fun isLoggedUserExists(): Boolean {
        return authorizeLocalSource.isLoggedUserExists()
    }
}
