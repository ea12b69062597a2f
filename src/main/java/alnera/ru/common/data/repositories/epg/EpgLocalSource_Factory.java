/*
 * Builds EpgLocalSource from two EPG DAOs, a local-source strategy and a time strategy. create
 * keeps the four providers. get resolves them in that order and forwards the values to
 * newInstance, which calls the constructor, so each get yields a new EpgLocalSource.
 */
package alnera.ru.common.data.repositories.epg;

import dagger.internal.Factory;
import dagger.internal.Provider;

import alnera.ru.common.data.database.daos.epg.EpgCacheDao;
import alnera.ru.common.data.database.daos.epg.EpgDao;
import alnera.ru.common.domain.utils.TimeUtil;

public final class EpgLocalSource_Factory implements Factory<EpgLocalSource> {
  private final Provider<EpgDao> epgDaoProvider;

  private final Provider<EpgCacheDao> epgCacheDaoProvider;

  private final Provider<EpgLocalSource.Strategy> strategyProvider;

  private final Provider<TimeUtil.TimeStrategy> timeStrategyProvider;

  private EpgLocalSource_Factory(Provider<EpgDao> epgDaoProvider,
      Provider<EpgCacheDao> epgCacheDaoProvider, Provider<EpgLocalSource.Strategy> strategyProvider,
      Provider<TimeUtil.TimeStrategy> timeStrategyProvider) {
    this.epgDaoProvider = epgDaoProvider;
    this.epgCacheDaoProvider = epgCacheDaoProvider;
    this.strategyProvider = strategyProvider;
    this.timeStrategyProvider = timeStrategyProvider;
  }

  @Override
  public EpgLocalSource get() {
    // If a provider throws, the constructor never runs and the providers to its right are not
    // called.
    return newInstance(epgDaoProvider.get(), epgCacheDaoProvider.get(), strategyProvider.get(), timeStrategyProvider.get());
  }

  public static EpgLocalSource_Factory create(Provider<EpgDao> epgDaoProvider,
      Provider<EpgCacheDao> epgCacheDaoProvider, Provider<EpgLocalSource.Strategy> strategyProvider,
      Provider<TimeUtil.TimeStrategy> timeStrategyProvider) {
    return new EpgLocalSource_Factory(epgDaoProvider, epgCacheDaoProvider, strategyProvider, timeStrategyProvider);
  }

  /**
   * Works without Dagger when both DAOs and both strategies are already at hand. Arguments are
   * forwarded by position to the constructor.
   */
  public static EpgLocalSource newInstance(EpgDao epgDao, EpgCacheDao epgCacheDao,
      EpgLocalSource.Strategy strategy, TimeUtil.TimeStrategy timeStrategy) {
    return new EpgLocalSource(epgDao, epgCacheDao, strategy, timeStrategy);
  }
}
