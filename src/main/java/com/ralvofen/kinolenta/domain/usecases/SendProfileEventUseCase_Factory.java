/*
 * Builds SendProfileEventUseCase objects through Dagger's Factory interface. The factory keeps the
 * five Provider references it was created with, and each get() reads one value from every provider
 * and passes them to newInstance, which calls the use case constructor. The constructor is
 * private, so create is the only way to obtain a factory. newInstance can also be called directly
 * when the dependencies are already at hand.
 */
package com.ralvofen.kinolenta.domain.usecases;

import com.ralvofen.kinolenta.data.api.client.ApiClientConfig;
import com.ralvofen.kinolenta.data.api.repositories.local.AuthLocalSource;
import com.ralvofen.kinolenta.domain.repositories.BannersRepository;
import com.ralvofen.kinolenta.domain.repositories.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SendProfileEventUseCase_Factory implements Factory<SendProfileEventUseCase> {
  private final Provider<AuthLocalSource> authLocalSourceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<BannersRepository> bannersRepositoryProvider;

  private final Provider<ApiClientConfig> apiClientConfigProvider;

  private final Provider<InitCommonEventDataUseCase> initCommonEventDataUseCaseProvider;

  private SendProfileEventUseCase_Factory(
      Provider<AuthLocalSource> authLocalSourceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<BannersRepository> bannersRepositoryProvider,
      Provider<ApiClientConfig> apiClientConfigProvider,
      Provider<InitCommonEventDataUseCase> initCommonEventDataUseCaseProvider) {
    this.authLocalSourceProvider = authLocalSourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.bannersRepositoryProvider = bannersRepositoryProvider;
    this.apiClientConfigProvider = apiClientConfigProvider;
    this.initCommonEventDataUseCaseProvider = initCommonEventDataUseCaseProvider;
  }

  @Override
  public SendProfileEventUseCase get() {
    // Every call queries each provider again, and nothing is cached here. Whether a dependency is
    // shared or fresh depends on the binding behind its Provider, not on this factory.
    return newInstance(
        authLocalSourceProvider.get(),
        userRepositoryProvider.get(),
        bannersRepositoryProvider.get(),
        apiClientConfigProvider.get(),
        initCommonEventDataUseCaseProvider.get());
  }

  /**
   * Stores the providers unchanged; none of them is read until get() runs.
   */
  public static SendProfileEventUseCase_Factory create(
      Provider<AuthLocalSource> authLocalSourceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<BannersRepository> bannersRepositoryProvider,
      Provider<ApiClientConfig> apiClientConfigProvider,
      Provider<InitCommonEventDataUseCase> initCommonEventDataUseCaseProvider) {
    return new SendProfileEventUseCase_Factory(
        authLocalSourceProvider,
        userRepositoryProvider,
        bannersRepositoryProvider,
        apiClientConfigProvider,
        initCommonEventDataUseCaseProvider);
  }

  public static SendProfileEventUseCase newInstance(
      AuthLocalSource authLocalSource,
      UserRepository userRepository,
      BannersRepository bannersRepository,
      ApiClientConfig apiClientConfig,
      InitCommonEventDataUseCase initCommonEventDataUseCase) {
    // The argument order follows the SendProfileEventUseCase constructor. The five parameter types
    // are all different, so swapping two of them fails to compile instead of miswiring.
    return new SendProfileEventUseCase(
        authLocalSource,
        userRepository,
        bannersRepository,
        apiClientConfig,
        initCommonEventDataUseCase);
  }
}
