package com.ralvofen.kinolenta.domain.providers

/** The bearer token of the API; blocking, for OkHttp's threads. */
interface AuthTokenProvider {
    fun getTokenBlocking(): String?

    fun forceRefreshTokenBlocking(): String?
}
