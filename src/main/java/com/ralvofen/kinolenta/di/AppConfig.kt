package com.ralvofen.kinolenta.di

import com.ralvofen.kinolenta.data.api.client.interceptors.KinolentaLimeInterceptor

/**
 * Settings supplied through DI, so domains, headers, keys and flags can differ between
 * implementations without changing callers.
 */
interface AppConfig {
    val domain: Domain
    val rumDomain: RUMDomain
    val headers: KinolentaLimeInterceptor.Headers
    val isRumEnabled: Boolean
    val appName: String
    val versionName: String
    val versionCode: String
    val googleAuthKey: String
    val supportEmail: String
    val googlePlayUrl: String
    val debugEnvironment: Boolean

    /**
     * Схема url диплинков для приложения, используется в redirect для запроса в ЮKассу
     */
    val yookassaRedirectDeeplink: String
}
