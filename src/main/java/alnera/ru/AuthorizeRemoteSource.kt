/*
 * Sends the authorization requests through Retrofit services and writes what they return into
 * AuthorizeLocalSource. Each call builds its headers afresh from ApiClientConfig through
 * XTokenUseCase, so a header change applies to the next request. Failures come back in several
 * styles: loginDevice gives false, sendPinCode and loadUserInfo give DataState errors, isLogged,
 * loginSocial and logout give a failed Result, and sendFingerprint gives nothing.
 */
package alnera.ru

import alnera.ru.common.data.api.ApiClientConfig
import alnera.ru.common.data.api.request.authorization.device.DeviceAuthorizationService
import alnera.ru.common.data.api.request.authorization.fingerprint.FingerPrintService
import alnera.ru.common.data.api.request.authorization.login.LoginService
import alnera.ru.common.data.api.request.authorization.logout.LogoutService
import alnera.ru.common.data.api.request.authorization.tv.AuthorizationTVService
import alnera.ru.common.data.api.request.authorization.userInfo.UserInfoParser
import alnera.ru.common.data.api.request.authorization.userInfo.UserInfoService
import alnera.ru.common.data.database.AppDatabase
import alnera.ru.common.domain.models.RequestFingerprintData
import alnera.ru.common.domain.repositories.presets.PresetsRepository
import alnera.ru.common.domain.statistic.Reporter
import alnera.ru.common.domain.utils.DataState
import alnera.ru.di.usecase.XTokenUseCase
import javax.inject.Inject
import org.json.JSONObject
import retrofit2.Response

/**
 * The authorization requests of the API; every request carries the app's headers and the X-Token.
 */
class AuthorizeRemoteSource @Inject constructor(
    private val apiClientConfig: ApiClientConfig,
    private val deviceAuthorizationService: DeviceAuthorizationService,
    private val authorizeLocalSource: AuthorizeLocalSource,
    private val authorizationTVService: AuthorizationTVService,
    private val fingerPrintService: FingerPrintService,
    private val userInfoService: UserInfoService,
    private val xTokenUseCase: XTokenUseCase,
    private val presetsRepository: PresetsRepository,
    private val loginService: LoginService,
    private val logoutService: LogoutService,
    private val dataBase: AppDatabase,
    private val reporter: Reporter,
) {
    private fun headers() = xTokenUseCase.getHeaders(apiClientConfig.headersMap)

    /** Logs the device in and keeps its profile and token; false when that failed. */
    suspend fun loginDevice(): Boolean = runCatching {
        // A null body, as on a non-2xx answer, returns false from the whole function; a thrown
        // request error becomes false through getOrDefault.
        val body = deviceAuthorizationService.login(headers()).body() ?: return false
        authorizeLocalSource.setProfileId(body.profileId)
        authorizeLocalSource.setProfileToken(body.token)
        true
    }.getOrDefault(false)

    /**
     * Logs the TV in with the PIN code and keeps the account: null on success, else why it was
     * refused (the server's own message when it gave one).
     */
    suspend fun sendPinCode(code: String): DataState<Boolean>? = try {
        val response = authorizationTVService.loginByCode(headers(), code)
        // Both the HTTP status and the body's success flag must hold; a 200 answer with success
        // false goes to serverError.
        if (response.isSuccessful && response.body()?.success == true) {
            // The account is read right after the PIN login; if that read fails or the user is not
            // logged, nothing is saved, yet null, the success value, is still returned.
            val user = (loadUserInfo() as? DataState.Data)?.item
            if (user != null && user.isLogged) authorizeLocalSource.saveUser(user.id, user.email)
            null
        } else {
            serverError(response)
        }
    } catch (e: Exception) {
        DataState.Error.DefaultError
    }

    suspend fun loadUserInfo(): DataState<UserInfoParser> = try {
        val response = userInfoService.getUserInfo(headers())
        // A missing body, as on a 403 answer, sends the error body to serverError to look for a
        // message.
        response.body()?.let { DataState.Data(it) } ?: serverError(response)
    } catch (e: Exception) {
        DataState.Error.DefaultError
    }

    suspend fun sendFingerprint(requestFingerprintData: RequestFingerprintData) {
        // Any failure of the request is swallowed, and its answer is not read.
        runCatching { fingerPrintService.sendFingerprint(headers(), requestFingerprintData) }
    }

    /** Whether the API takes this device's user as logged in. */
    suspend fun isLogged(): Result<Boolean> = runCatching {
        val response = userInfoService.getUserInfo(headers())
        // error throws inside runCatching, so a missing body becomes a failed Result, for example
        // one with the message user-info: 401.
        response.body()?.isLogged ?: error("user-info: ${response.code()}")
    }

    suspend fun loginSocial(token: String, provider: String): Result<Unit> = runCatching {
        val response = loginService.loginSocial(headers(), token, provider)
        val body = response.body() ?: error("login/social: ${response.code()}")
        // The three values are stored only once the body is present, so a failed login leaves the
        // earlier social token, e-mail and main token untouched.
        authorizeLocalSource.setSocialToken(token)
        authorizeLocalSource.setSocialEmail(body.email)
        authorizeLocalSource.setMainToken(body.token)
    }

    suspend fun logout(): Result<Unit> = runCatching {
        val response = logoutService.logout(headers())
        // Only the status is checked; no local data is cleared here.
        if (!response.isSuccessful) error("logout: ${response.code()}")
    }

    /** The "message" of the server's error answer, or DefaultError when it has none. */
    private fun serverError(response: Response<*>): DataState.Error {
        // A non-JSON error body makes JSONObject throw and gives null, and a JSON body without
        // message gives an empty string; both end in DefaultError. A body {"message":"Wrong code"}
        // gives ServerError("Wrong code").
        val message = runCatching { JSONObject(response.errorBody()?.string().orEmpty()).optString("message") }.getOrNull()
        return if (message.isNullOrEmpty()) DataState.Error.DefaultError else DataState.Error.ServerError(message)
    }
}
