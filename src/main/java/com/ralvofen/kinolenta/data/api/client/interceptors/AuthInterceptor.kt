/*
 * Adds a bearer token and client metadata headers to outgoing OkHttp requests, and retries once
 * with a refreshed token after a 401. A request carrying the skip marker passes through with only
 * that marker removed. Failures inside the request block are returned as synthetic responses built
 * by buildErrorResponse instead of being thrown: 401 for no token, 408 for socket timeout and 400
 * otherwise.
 */
package com.ralvofen.kinolenta.data.api.client.interceptors

import android.content.Context
import com.ralvofen.kinolenta.di.AppConfig
import com.ralvofen.kinolenta.domain.providers.AuthTokenProvider
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class AuthInterceptor(
    private val context: Context,
    private val appConfig: AppConfig,
    private val authTokenProvider: AuthTokenProvider
) : Interceptor {

    companion object {
        private const val AUTH_HEADER = "Authorization"
        private const val AUTH_HEADER_SCHEME = "Bearer"
        private const val ADVERTISEMENT_ID = "X-Advertisement-ID"
        private const val APP_VERSION = "X-App-Version"
        private const val TIMEZONE = "X-Timezone"

        /**
         * This header is public so callers can mark a request to bypass auth, and it is stripped
         * before sending.
         */
        const val SKIP_AUTH_HEADER = "X-No-Auth"
    }

    // Resolves the advertising id on the IO dispatcher, blocking the calling thread
    private val gaid: () -> String = {
        runBlocking(Dispatchers.IO) { fetchGaid(context) }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Only the header's presence matters, not its value.
        if (originalRequest.header(SKIP_AUTH_HEADER) != null) {
            val cleanRequest = originalRequest.newBuilder()
                .removeHeader(SKIP_AUTH_HEADER)
                .build()
            return chain.proceed(cleanRequest)
        }

        // This call sits outside the try, so any exception it throws propagates out of intercept.
        val token = authTokenProvider.getTokenBlocking()
        val timeZoneId = TimeZone.getDefault().id

        if (token.isNullOrEmpty()) {
            return buildErrorResponse(
                originalRequest,
                401,
                "Missing or failed to obtain token",
                "Unauthorized"
            )
        }

        return try {
            // For example, versionName "2.1" and versionCode 45 give "2.1(45)".
            val appVersion = "${appConfig.versionName}(${appConfig.versionCode})"

            // header() replaces any existing value with the same name. gaid() runs again for every
            // request, blocking the thread.
            val requestWithAuth = originalRequest.newBuilder()
                .header(AUTH_HEADER, "$AUTH_HEADER_SCHEME $token")
                .header(ADVERTISEMENT_ID, gaid())
                .header(APP_VERSION, appVersion)
                .header(TIMEZONE, timeZoneId.toString())
                .build()

            val response = chain.proceed(requestWithAuth)

            if (response.code == 401) {
                // The first response is discarded, so it is closed to release its connection
                // before proceeding again.
                response.close()

                // Retry once with a freshly refreshed token
                val refreshedToken = authTokenProvider.forceRefreshTokenBlocking()

                if (!refreshedToken.isNullOrEmpty()) {
                    val retryRequest = originalRequest.newBuilder()
                        .header(AUTH_HEADER, "$AUTH_HEADER_SCHEME $refreshedToken")
                        .header(ADVERTISEMENT_ID, gaid())
                        .header(APP_VERSION, appVersion)
                        .header(TIMEZONE, timeZoneId.toString())
                        .build()
                    // The retry's response is returned as is, even if it is another 401, so each
                    // call refreshes at most once.
                    return chain.proceed(retryRequest)
                } else {
                    return buildErrorResponse(
                        originalRequest,
                        401,
                        "Missing or failed to obtain token",
                        "Unauthorized"
                    )
                }
            }

            // Every non-401 response, including other error codes, passes through unchanged.
            response
        } catch (e: SocketTimeoutException) {
            // This catch must precede the generic Exception catch, because SocketTimeoutException
            // is a subclass and would otherwise be caught there.
            buildErrorResponse(
                originalRequest,
                408,
                "Connection timeout",
                "Socket Timeout Exception"
            )
        } catch (e: Exception) {
            // This also catches IOExceptions from chain.proceed and reports them as 400 with the
            // exception message.
            buildErrorResponse(
                originalRequest,
                400,
                e.message ?: "Something went wrong",
                e.message ?: "Something went wrong"
            )
        }
    }

    /**
     * The body gets no media type, and the protocol is fixed at HTTP/1.1 because no real exchange
     * took place.
     */
    private fun buildErrorResponse(
        request: Request,
        code: Int,
        message: String,
        body: String
    ): Response {
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message(message)
            .body(body.toResponseBody(null))
            .build()
    }
}
