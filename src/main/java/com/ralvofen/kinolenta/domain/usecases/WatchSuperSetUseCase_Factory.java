/*
 * Supplies WatchSuperSetUseCase through Dagger's Factory interface. create stores three providers,
 * and get() reads one value from each and hands them to newInstance, which builds the use case
 * from the config, subscriptions repository and user repository in that order.
 */
package com.ralvofen.kinolenta.domain.usecases;

import com.ralvofen.kinolenta.data.api.client.ApiClientConfig;
import com.ralvofen.kinolenta.domain.repositories.SubscriptionsRepository;
import com.ralvofen.kinolenta.domain.repositories.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WatchSuperSetUseCase_Factory implements Factory<WatchSuperSetUseCase> {
  private final Provider<ApiClientConfig> apiClientConfigProvider;

  private final Provider<SubscriptionsRepository> subscriptionsRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private WatchSuperSetUseCase_Factory(Provider<ApiClientConfig> apiClientConfigProvider,
      Provider<SubscriptionsRepository> subscriptionsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.apiClientConfigProvider = apiClientConfigProvider;
    this.subscriptionsRepositoryProvider = subscriptionsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public WatchSuperSetUseCase get() {
    // All three providers are queried again on each get(), so this factory keeps no instance of
    // its own.
    return newInstance(apiClientConfigProvider.get(), subscriptionsRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static WatchSuperSetUseCase_Factory create(
      Provider<ApiClientConfig> apiClientConfigProvider,
      Provider<SubscriptionsRepository> subscriptionsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new WatchSuperSetUseCase_Factory(apiClientConfigProvider, subscriptionsRepositoryProvider, userRepositoryProvider);
  }

  public static WatchSuperSetUseCase newInstance(ApiClientConfig apiClientConfig,
      SubscriptionsRepository subscriptionsRepository, UserRepository userRepository) {
    // newInstance skips the providers and builds straight from ready dependencies.
    return new WatchSuperSetUseCase(apiClientConfig, subscriptionsRepository, userRepository);
  }
}
