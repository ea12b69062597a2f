/*
 * Builds EpgRepositoryImpl from the local, remote and valvoro EPG sources, a time strategy, the
 * config repository and two boolean flags. get resolves the seven providers left to right, unboxes
 * the two Boolean values and forwards everything to newInstance, which calls the constructor. If
 * remoteSourceProvider is backed by EpgRemoteSource_Factory, resolving it also resolves that
 * factory's own isMergeValvoro provider.
 */
package alnera.ru.common.data.repositories.epg;

import dagger.internal.Factory;
import dagger.internal.Provider;

import alnera.ru.common.domain.repositories.ConfigRepository;
import alnera.ru.common.domain.utils.TimeUtil;

/**
 * Combines the local, remote and valvoro sources with the time strategy and config into
 * EpgRepositoryImpl. Each get() resolves every provider again.
 */
public final class EpgRepositoryImpl_Factory implements Factory<EpgRepositoryImpl> {
  private final Provider<EpgLocalSource> localSourceProvider;

  private final Provider<EpgRemoteSource> remoteSourceProvider;

  private final Provider<TimeUtil.TimeStrategy> timeStrategyProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<EpgValvoroSource> valvoroSourceProvider;

  /**
   * Both flags are boxed. A null from either provider throws NullPointerException during unboxing
   * in get.
   */
  private final Provider<Boolean> isMutedProvider;

  private final Provider<Boolean> isMergeValvoroProvider;

  /**
   * The constructor is private, so the factory comes only from create. create forwards the seven
   * providers by position.
   */
  private EpgRepositoryImpl_Factory(Provider<EpgLocalSource> localSourceProvider,
      Provider<EpgRemoteSource> remoteSourceProvider,
      Provider<TimeUtil.TimeStrategy> timeStrategyProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<EpgValvoroSource> valvoroSourceProvider, Provider<Boolean> isMutedProvider,
      Provider<Boolean> isMergeValvoroProvider) {
    this.localSourceProvider = localSourceProvider;
    this.remoteSourceProvider = remoteSourceProvider;
    this.timeStrategyProvider = timeStrategyProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.valvoroSourceProvider = valvoroSourceProvider;
    this.isMutedProvider = isMutedProvider;
    this.isMergeValvoroProvider = isMergeValvoroProvider;
  }

  @Override
  public EpgRepositoryImpl get() {
    // The five source and config providers all run before either flag is unboxed. If a flag
    // provider fails, the objects they built are discarded and no EpgRepositoryImpl is created.
    return newInstance(localSourceProvider.get(), remoteSourceProvider.get(), timeStrategyProvider.get(), configRepositoryProvider.get(), valvoroSourceProvider.get(), isMutedProvider.get().booleanValue(), isMergeValvoroProvider.get().booleanValue());
  }

  /**
   * The provider instances stored here are reused by every later get. No provider is called at
   * this point.
   */
  public static EpgRepositoryImpl_Factory create(Provider<EpgLocalSource> localSourceProvider,
      Provider<EpgRemoteSource> remoteSourceProvider,
      Provider<TimeUtil.TimeStrategy> timeStrategyProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<EpgValvoroSource> valvoroSourceProvider, Provider<Boolean> isMutedProvider,
      Provider<Boolean> isMergeValvoroProvider) {
    return new EpgRepositoryImpl_Factory(localSourceProvider, remoteSourceProvider, timeStrategyProvider, configRepositoryProvider, valvoroSourceProvider, isMutedProvider, isMergeValvoroProvider);
  }

  /**
   * isMuted and isMergeValvoro are adjacent parameters of the same type. Swapping them here, in
   * create, or in the constructor still compiles, so keep the order isMuted then isMergeValvoro
   * everywhere.
   */
  public static EpgRepositoryImpl newInstance(EpgLocalSource localSource,
      EpgRemoteSource remoteSource, TimeUtil.TimeStrategy timeStrategy,
      ConfigRepository configRepository, EpgValvoroSource valvoroSource, boolean isMuted,
      boolean isMergeValvoro) {
    return new EpgRepositoryImpl(localSource, remoteSource, timeStrategy, configRepository, valvoroSource, isMuted, isMergeValvoro);
  }
}
