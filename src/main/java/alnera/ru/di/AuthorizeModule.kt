/*
 * Supplies the Dagger bindings for the authorization feature: a private preferences file, the
 * repository built from remote and local sources, Retrofit service proxies and the user DAO. Each
 * service proxy comes from one of three Retrofit instances on ApiClient, so the instance picked
 * decides the configuration its calls go out with. Providers marked Singleton give one shared
 * object to all injection sites, and the others build a new proxy at each injection.
 */
package alnera.ru.di

import android.content.Context
import android.content.SharedPreferences

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Named
import javax.inject.Singleton

import alnera.ru.AuthorizeLocalSource
import alnera.ru.AuthorizeRemoteSource
import alnera.ru.AuthorizeRepositoryImpl
import alnera.ru.common.data.api.ApiClient
import alnera.ru.common.data.api.request.authorization.device.DeviceAuthorizationService
import alnera.ru.common.data.api.request.authorization.fingerprint.FingerPrintService
import alnera.ru.common.data.api.request.authorization.login.LoginService
import alnera.ru.common.data.api.request.authorization.logout.LogoutService
import alnera.ru.common.data.api.request.authorization.tv.AuthorizationTVService
import alnera.ru.common.data.api.request.authorization.userInfo.UserInfoService
import alnera.ru.common.data.database.AppDatabase
import alnera.ru.common.data.database.daos.user.UserDao
import alnera.ru.common.domain.repositories.AuthorizeRepository

@Module
class AuthorizeModule {

    /**
     * The Named qualifier means an injection site must ask for this exact name to get this file
     * rather than another SharedPreferences binding. MODE_PRIVATE keeps the file readable only by
     * this app.
     */
    @Provides
    @Singleton
    @Named("authorize_shared_preferences")
    fun provideAuthorizeSharedPreferences(
        @ApplicationContext context: Context
    ): SharedPreferences {
        return context.getSharedPreferences("authorize_shared_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Both sources come from their own bindings, and as a Singleton every caller shares this one
     * repository and whatever state it keeps.
     */
    @Singleton
    @Provides
    fun provideAuthorizeRepository(
        authorizeRemoteSource: AuthorizeRemoteSource,
        authorizeLocalSource: AuthorizeLocalSource
    ): AuthorizeRepository {
        return AuthorizeRepositoryImpl(authorizeRemoteSource, authorizeLocalSource)
    }

    /**
     * This is the only service here built on vodRetrofit. The TV, user info, login and logout
     * services use retrofit, and this provider has no Singleton, so each injection gets a new
     * proxy.
     */
    @Provides
    fun provideDeviceAuthorizationService(apiClient: ApiClient): DeviceAuthorizationService {
        return apiClient.vodRetrofit.create(DeviceAuthorizationService::class.java)
    }

    @Provides
    fun provideAuthorizationTVService(apiClient: ApiClient): AuthorizationTVService {
        return apiClient.retrofit.create(AuthorizationTVService::class.java)
    }

    /**
     * This is the only service here built on fingerRetrofit.
     */
    @Provides
    fun provideFingerService(apiClient: ApiClient): FingerPrintService {
        return apiClient.fingerRetrofit.create(FingerPrintService::class.java)
    }

    @Provides
    fun provideUserInfoService(apiClient: ApiClient): UserInfoService {
        return apiClient.retrofit.create(UserInfoService::class.java)
    }

    @Provides
    @Singleton
    fun provideLoginSocialService(apiClient: ApiClient): LoginService {
        return apiClient.retrofit.create(LoginService::class.java)
    }

    /**
     * The DAO is taken from the injected AppDatabase rather than built here, so it works against
     * whichever database instance that binding supplies.
     */
    @Provides
    @Singleton
    fun provideUserDao(appDatabase: AppDatabase): UserDao {
        return appDatabase.userDao()
    }

    @Singleton
    @Provides
    fun provideLogoutService(apiClient: ApiClient): LogoutService {
        return apiClient.retrofit.create(LogoutService::class.java)
    }
}
