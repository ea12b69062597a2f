/*
 * Builds EpgRemoteSource from the EPG service, API config, both EPG DAOs, a reporter, a language
 * use case, a network receiver, a main-domain String and an isMergeValvoro flag. create only
 * stores the nine providers. get resolves them and forwards the results to newInstance, which
 * calls the constructor. The last two values are plain String and Boolean bindings rather than
 * dedicated types, so the correct providers must be placed in those exact slots.
 */
package alnera.ru.common.data.repositories.epg;

import dagger.internal.Factory;
import dagger.internal.Provider;

import alnera.ru.common.data.api.ApiClientConfig;
import alnera.ru.common.data.api.request.epg.EpgService;
import alnera.ru.common.data.database.daos.epg.EpgCacheDao;
import alnera.ru.common.data.database.daos.epg.EpgDao;
import alnera.ru.common.data.receivers.NetworkConnectionReceiver;
import alnera.ru.common.domain.statistic.Reporter;
import alnera.ru.common.domain.usecases.language.LanguageUseCase;

public final class EpgRemoteSource_Factory implements Factory<EpgRemoteSource> {
  private final Provider<EpgService> epgServiceProvider;

  private final Provider<ApiClientConfig> apiClientConfigProvider;

  private final Provider<EpgDao> epgDaoProvider;

  private final Provider<EpgCacheDao> epgCacheDaoProvider;

  private final Provider<Reporter> reporterProvider;

  private final Provider<LanguageUseCase> languageUseCaseProvider;

  private final Provider<NetworkConnectionReceiver> networkConnectionReceiverProvider;

  /**
   * This is a plain String provider. Any String binding type-checks in this slot, so wiring the
   * wrong one would compile and show up only at runtime as a wrong domain value.
   */
  private final Provider<String> mainDomainProvider;

  /**
   * This provider is held as a boxed Boolean, but EpgRemoteSource receives a primitive. The
   * conversion happens in get.
   */
  private final Provider<Boolean> isMergeValvoroProvider;

  private EpgRemoteSource_Factory(Provider<EpgService> epgServiceProvider,
      Provider<ApiClientConfig> apiClientConfigProvider, Provider<EpgDao> epgDaoProvider,
      Provider<EpgCacheDao> epgCacheDaoProvider, Provider<Reporter> reporterProvider,
      Provider<LanguageUseCase> languageUseCaseProvider,
      Provider<NetworkConnectionReceiver> networkConnectionReceiverProvider,
      Provider<String> mainDomainProvider, Provider<Boolean> isMergeValvoroProvider) {
    this.epgServiceProvider = epgServiceProvider;
    this.apiClientConfigProvider = apiClientConfigProvider;
    this.epgDaoProvider = epgDaoProvider;
    this.epgCacheDaoProvider = epgCacheDaoProvider;
    this.reporterProvider = reporterProvider;
    this.languageUseCaseProvider = languageUseCaseProvider;
    this.networkConnectionReceiverProvider = networkConnectionReceiverProvider;
    this.mainDomainProvider = mainDomainProvider;
    this.isMergeValvoroProvider = isMergeValvoroProvider;
  }

  @Override
  public EpgRemoteSource get() {
    // isMergeValvoro is unboxed with booleanValue(), so a provider returning null throws
    // NullPointerException here, before EpgRemoteSource is constructed. Providers are resolved
    // left to right, so the earlier ones have already run by then.
    return newInstance(epgServiceProvider.get(), apiClientConfigProvider.get(), epgDaoProvider.get(), epgCacheDaoProvider.get(), reporterProvider.get(), languageUseCaseProvider.get(), networkConnectionReceiverProvider.get(), mainDomainProvider.get(), isMergeValvoroProvider.get().booleanValue());
  }

  /**
   * Wiring is positional. mainDomainProvider and isMergeValvoroProvider come last and must keep
   * the same order as in the constructor and newInstance.
   */
  public static EpgRemoteSource_Factory create(Provider<EpgService> epgServiceProvider,
      Provider<ApiClientConfig> apiClientConfigProvider, Provider<EpgDao> epgDaoProvider,
      Provider<EpgCacheDao> epgCacheDaoProvider, Provider<Reporter> reporterProvider,
      Provider<LanguageUseCase> languageUseCaseProvider,
      Provider<NetworkConnectionReceiver> networkConnectionReceiverProvider,
      Provider<String> mainDomainProvider, Provider<Boolean> isMergeValvoroProvider) {
    return new EpgRemoteSource_Factory(epgServiceProvider, apiClientConfigProvider, epgDaoProvider, epgCacheDaoProvider, reporterProvider, languageUseCaseProvider, networkConnectionReceiverProvider, mainDomainProvider, isMergeValvoroProvider);
  }

  /**
   * isMergeValvoro is a primitive here, so a direct caller cannot pass null.
   * EpgRepositoryImpl_Factory receives an isMergeValvoro flag through its own separate provider.
   */
  public static EpgRemoteSource newInstance(EpgService epgService,
      ApiClientConfig apiClientConfig, EpgDao epgDao, EpgCacheDao epgCacheDao, Reporter reporter,
      LanguageUseCase languageUseCase, NetworkConnectionReceiver networkConnectionReceiver,
      String mainDomain, boolean isMergeValvoro) {
    return new EpgRemoteSource(epgService, apiClientConfig, epgDao, epgCacheDao, reporter, languageUseCase, networkConnectionReceiver, mainDomain, isMergeValvoro);
  }
}
