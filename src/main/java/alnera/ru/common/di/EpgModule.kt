/*
 * Dagger module that wires up the EPG data layer. It builds the Retrofit service and both DAOs
 * from the shared ApiClient and AppDatabase, and assembles the repository from the local, remote
 * and valvoro sources plus two named boolean flags. It also supplies an AdsModule built from the
 * API headers and the main domain.
 */
package alnera.ru.common.di

import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import alnera.ru.common.data.api.ApiClient
import alnera.ru.common.data.api.ApiClientConfig
import alnera.ru.common.data.api.request.epg.EpgService
import alnera.ru.common.data.database.AppDatabase
import alnera.ru.common.data.database.daos.epg.EpgCacheDao
import alnera.ru.common.data.database.daos.epg.EpgDao
import alnera.ru.common.data.repositories.epg.EpgLocalSource
import alnera.ru.common.data.repositories.epg.EpgRemoteSource
import alnera.ru.common.data.repositories.epg.EpgRepositoryImpl
import alnera.ru.common.data.repositories.epg.EpgValvoroSource
import alnera.ru.common.domain.repositories.ConfigRepository
import alnera.ru.common.domain.repositories.EpgRepository
import alnera.ru.common.domain.utils.TimeUtil
import tv.alnera.adsmodule.AdsModule

@Module
class EpgModule {

    @Provides
    @Singleton
    fun provideEpgRepository(
        epgLocalSource: EpgLocalSource,
        epgRemoteSource: EpgRemoteSource,
        configRepository: ConfigRepository,
        timeStrategy: TimeUtil.TimeStrategy,
        valvoroSource: EpgValvoroSource,
        @Named("mute_mode") isMuted: Boolean,
        @Named("is_merge_valvoro") isMergeValvoro: Boolean
    ): EpgRepository {
        // The arguments are not in the parameter order: timeStrategy comes before configRepository
        // here, so check the EpgRepositoryImpl constructor order before editing.
        return EpgRepositoryImpl(
            epgLocalSource,
            epgRemoteSource,
            timeStrategy,
            configRepository,
            valvoroSource,
            isMuted,
            isMergeValvoro
        )
    }

    @Provides
    fun provideEpgService(apiClient: ApiClient): EpgService {
        // This provider has no scope, so each injection calls Retrofit's create and gets a new
        // proxy.
        return apiClient.retrofit.create(EpgService::class.java)
    }

    /**
     * Singleton scope means every consumer in the component shares one DAO instance.
     */
    @Singleton
    @Provides
    fun provideEpgDao(appDatabase: AppDatabase): EpgDao {
        return appDatabase.epgDao()
    }

    @Singleton
    @Provides
    fun provideEpgCacheDao(appDatabase: AppDatabase): EpgCacheDao {
        return appDatabase.epgCacheDao()
    }

    @Provides
    fun provideAdsModuleV2(
        apiClientConfig: ApiClientConfig,
        @Named("api_domain") mainDomain: String,
    ): AdsModule {
        // toMutableMap copies headersMap, so AdsModule gets its own mutable map instead of the
        // config's map.
        return AdsModule.getInstance(apiClientConfig.headersMap.toMutableMap(), mainDomain)
    }
}
