/*
 * Builds AuthorizeRemoteSource from twelve dependencies that arrive as Dagger providers. create
 * only stores the providers. Each call to get resolves all twelve in parameter order and passes
 * the values to newInstance, which calls the constructor, so every get returns a new
 * AuthorizeRemoteSource. newInstance can also be called directly with ready values and no
 * providers. The factory holds nothing but the final provider references, so nothing is cached
 * between get calls.
 */
package alnera.ru;

import dagger.internal.Factory;
import dagger.internal.Provider;

import alnera.ru.common.data.api.ApiClientConfig;
import alnera.ru.common.data.api.request.authorization.device.DeviceAuthorizationService;
import alnera.ru.common.data.api.request.authorization.fingerprint.FingerPrintService;
import alnera.ru.common.data.api.request.authorization.login.LoginService;
import alnera.ru.common.data.api.request.authorization.logout.LogoutService;
import alnera.ru.common.data.api.request.authorization.tv.AuthorizationTVService;
import alnera.ru.common.data.api.request.authorization.userInfo.UserInfoService;
import alnera.ru.common.data.database.AppDatabase;
import alnera.ru.common.domain.repositories.presets.PresetsRepository;
import alnera.ru.common.domain.statistic.Reporter;
import alnera.ru.di.usecase.XTokenUseCase;

/**
 * Implements Dagger's Factory, so whoever holds it can ask for another AuthorizeRemoteSource at
 * any time. Whether the dependencies inside are shared or new depends on how each provider was
 * bound.
 */
public final class AuthorizeRemoteSource_Factory implements Factory<AuthorizeRemoteSource> {
  /**
   * The twelve provider fields match the constructor parameters one for one. get, create and
   * newInstance all pass them by position, so any reordering has to be made in every one of those
   * places.
   */
  private final Provider<ApiClientConfig> apiClientConfigProvider;

  private final Provider<DeviceAuthorizationService> deviceAuthorizationServiceProvider;

  private final Provider<AuthorizeLocalSource> authorizeLocalSourceProvider;

  private final Provider<AuthorizationTVService> authorizationTVServiceProvider;

  private final Provider<FingerPrintService> fingerPrintServiceProvider;

  private final Provider<UserInfoService> userInfoServiceProvider;

  private final Provider<XTokenUseCase> xTokenUseCaseProvider;

  private final Provider<PresetsRepository> presetsRepositoryProvider;

  private final Provider<LoginService> loginServiceProvider;

  private final Provider<LogoutService> logoutServiceProvider;

  private final Provider<AppDatabase> dataBaseProvider;

  private final Provider<Reporter> reporterProvider;

  /**
   * The constructor is private, so instances come only from create. It only stores references and
   * calls no provider, so building the factory does no dependency work.
   */
  private AuthorizeRemoteSource_Factory(Provider<ApiClientConfig> apiClientConfigProvider,
      Provider<DeviceAuthorizationService> deviceAuthorizationServiceProvider,
      Provider<AuthorizeLocalSource> authorizeLocalSourceProvider,
      Provider<AuthorizationTVService> authorizationTVServiceProvider,
      Provider<FingerPrintService> fingerPrintServiceProvider,
      Provider<UserInfoService> userInfoServiceProvider,
      Provider<XTokenUseCase> xTokenUseCaseProvider,
      Provider<PresetsRepository> presetsRepositoryProvider,
      Provider<LoginService> loginServiceProvider,
      Provider<LogoutService> logoutServiceProvider, Provider<AppDatabase> dataBaseProvider,
      Provider<Reporter> reporterProvider) {
    this.apiClientConfigProvider = apiClientConfigProvider;
    this.deviceAuthorizationServiceProvider = deviceAuthorizationServiceProvider;
    this.authorizeLocalSourceProvider = authorizeLocalSourceProvider;
    this.authorizationTVServiceProvider = authorizationTVServiceProvider;
    this.fingerPrintServiceProvider = fingerPrintServiceProvider;
    this.userInfoServiceProvider = userInfoServiceProvider;
    this.xTokenUseCaseProvider = xTokenUseCaseProvider;
    this.presetsRepositoryProvider = presetsRepositoryProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.logoutServiceProvider = logoutServiceProvider;
    this.dataBaseProvider = dataBaseProvider;
    this.reporterProvider = reporterProvider;
  }

  @Override
  public AuthorizeRemoteSource get() {
    // Java evaluates arguments left to right, so apiClientConfigProvider runs first and
    // reporterProvider last. If any provider throws, the later ones are not called and no
    // AuthorizeRemoteSource is built. A null from a provider is passed on unchecked.
    return newInstance(apiClientConfigProvider.get(), deviceAuthorizationServiceProvider.get(), authorizeLocalSourceProvider.get(), authorizationTVServiceProvider.get(), fingerPrintServiceProvider.get(), userInfoServiceProvider.get(), xTokenUseCaseProvider.get(), presetsRepositoryProvider.get(), loginServiceProvider.get(), logoutServiceProvider.get(), dataBaseProvider.get(), reporterProvider.get());
  }

  /**
   * This only forwards to the private constructor, so the provider instances passed here are the
   * ones reused by every later get.
   */
  public static AuthorizeRemoteSource_Factory create(
      Provider<ApiClientConfig> apiClientConfigProvider,
      Provider<DeviceAuthorizationService> deviceAuthorizationServiceProvider,
      Provider<AuthorizeLocalSource> authorizeLocalSourceProvider,
      Provider<AuthorizationTVService> authorizationTVServiceProvider,
      Provider<FingerPrintService> fingerPrintServiceProvider,
      Provider<UserInfoService> userInfoServiceProvider,
      Provider<XTokenUseCase> xTokenUseCaseProvider,
      Provider<PresetsRepository> presetsRepositoryProvider,
      Provider<LoginService> loginServiceProvider,
      Provider<LogoutService> logoutServiceProvider, Provider<AppDatabase> dataBaseProvider,
      Provider<Reporter> reporterProvider) {
    return new AuthorizeRemoteSource_Factory(apiClientConfigProvider, deviceAuthorizationServiceProvider, authorizeLocalSourceProvider, authorizationTVServiceProvider, fingerPrintServiceProvider, userInfoServiceProvider, xTokenUseCaseProvider, presetsRepositoryProvider, loginServiceProvider, logoutServiceProvider, dataBaseProvider, reporterProvider);
  }

  /**
   * Builds the object from values that are already resolved, with no provider involved. The
   * parameter order must match the AuthorizeRemoteSource constructor exactly, because the values
   * are forwarded by position.
   */
  public static AuthorizeRemoteSource newInstance(ApiClientConfig apiClientConfig,
      DeviceAuthorizationService deviceAuthorizationService,
      AuthorizeLocalSource authorizeLocalSource,
      AuthorizationTVService authorizationTVService, FingerPrintService fingerPrintService,
      UserInfoService userInfoService, XTokenUseCase xTokenUseCase,
      PresetsRepository presetsRepository, LoginService loginService, LogoutService logoutService,
      AppDatabase dataBase, Reporter reporter) {
    return new AuthorizeRemoteSource(apiClientConfig, deviceAuthorizationService, authorizeLocalSource, authorizationTVService, fingerPrintService, userInfoService, xTokenUseCase, presetsRepository, loginService, logoutService, dataBase, reporter);
  }
}
