/*
 * Builds the single Retrofit instance for the API and the two services created from it. OkHttp
 * runs application interceptors in the order they are added, so KinolentaLimeInterceptor handles
 * each request before AuthInterceptor. Moshi uses the reflective Kotlin adapter, which enforces
 * the DTOs' nullability and @Json names.
 */
package com.ralvofen.kinolenta.di

import android.content.Context
import com.ralvofen.kinolenta.data.api.client.interceptors.AuthInterceptor
import com.ralvofen.kinolenta.data.api.client.interceptors.KinolentaLimeInterceptor
import com.ralvofen.kinolenta.data.api.requests.ContentsService
import com.ralvofen.kinolenta.data.api.requests.UserService
import com.ralvofen.kinolenta.domain.providers.AuthTokenProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.create
import retrofit2.converter.moshi.MoshiConverterFactory

/** The mini app's API client: the host's headers, then the session token, on https://{domain}/. */
@Module
@InstallIn(SingletonComponent::class)
object KinolentaNetworkModule {

    /**
     * Singleton, so every service shares one OkHttp client and its connection pool. The domain
     * from AppConfig is read once, when the instance is built.
     */
    @Provides
    @Singleton
    fun provideRetrofit(
        @ApplicationContext context: Context,
        appConfig: AppConfig,
        authTokenProvider: AuthTokenProvider,
    ): Retrofit = Retrofit.Builder()
        .baseUrl("https://${appConfig.domain.url}/")
        .client(
            OkHttpClient.Builder()
                .addInterceptor(KinolentaLimeInterceptor(appConfig.headers))
                .addInterceptor(AuthInterceptor(context, appConfig, authTokenProvider))
                .build()
        )
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build()

    /**
     * Not scoped: each injection gets its own service proxy, but all of them share the singleton
     * Retrofit and its client.
     */
    @Provides
    fun provideContentsService(retrofit: Retrofit): ContentsService = retrofit.create()

    @Provides
    fun provideUserService(retrofit: Retrofit): UserService = retrofit.create()
}
