package com.ralvofen.kinolenta.data.api.client

import com.ralvofen.kinolenta.data.api.repositories.local.AuthLocalSource
import com.ralvofen.kinolenta.data.api.requests.UserService
import com.ralvofen.kinolenta.domain.providers.AuthTokenProvider
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking

/**
 * The stored token, or a new guest session of this device when there is none (or when the server
 * refused the stored one). The service is lazy: its client holds the interceptor that asks here.
 */
@Singleton
class AuthTokenProviderImpl @Inject constructor(
    private val authLocalSource: AuthLocalSource,
    private val apiClientConfig: ApiClientConfig,
    private val userService: Lazy<UserService>,
) : AuthTokenProvider {

    @Synchronized
    override fun getTokenBlocking(): String? = authLocalSource.token ?: forceRefreshTokenBlocking()

    @Synchronized
    override fun forceRefreshTokenBlocking(): String? {
        val token = runCatching {
            runBlocking { userService.get().authGuest(apiClientConfig.deviceId).token }
        }.getOrNull() ?: return null
        authLocalSource.updateToken(token)
        return token
    }
}
