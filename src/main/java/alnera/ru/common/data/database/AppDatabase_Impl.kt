/*
 * Gives Room the schema of the app database and its DAO instances. createOpenDelegate creates the
 * five tables on a new database, drops them when Room rebuilds it, and checks an opened or
 * migrated database column by column against the expected layout. The invalidation tracker and
 * clearAllTables name the same five tables, and the DAO accessors hand out instances built on
 * first use.
 */
package alnera.ru.common.`data`.database

import alnera.ru.common.`data`.database.daos.billing.BillingDao
import alnera.ru.common.`data`.database.daos.config.ConfigDao
import alnera.ru.common.`data`.database.daos.config.ConfigDao_Impl
import alnera.ru.common.`data`.database.daos.epg.EpgCacheDao
import alnera.ru.common.`data`.database.daos.epg.EpgCacheDao_Impl
import alnera.ru.common.`data`.database.daos.epg.EpgDao
import alnera.ru.common.`data`.database.daos.epg.EpgDao_Impl
import alnera.ru.common.`data`.database.daos.playlist.ChannelCacheDao
import alnera.ru.common.`data`.database.daos.playlist.DemoChannelDao
import alnera.ru.common.`data`.database.daos.playlist.FavouriteChannelDao
import alnera.ru.common.`data`.database.daos.playlist.PlaylistDao
import alnera.ru.common.`data`.database.daos.playlist.category.CategoryDao
import alnera.ru.common.`data`.database.daos.playlist.quality.ChannelVideoQualityDao
import alnera.ru.common.`data`.database.daos.user.UserDao
import alnera.ru.common.`data`.database.daos.user.UserDao_Impl
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Room's implementation of the newer AppDatabase (version 18): the tables its DAOs query (EPG, EPG
 * cache, user, config, region), its check of an opened database against them, and the DAO
 * implementations. The DAOs that nothing queries yet have no tables and no members.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds each DAO on first access and returns the same instance afterwards; its default
   * mode synchronizes, so two threads asking at once still share one instance.
   */
  private val _epgDao: Lazy<EpgDao> = lazy { EpgDao_Impl(this) }

  private val _epgCacheDao: Lazy<EpgCacheDao> = lazy { EpgCacheDao_Impl(this) }

  private val _userDao: Lazy<UserDao> = lazy { UserDao_Impl(this) }

  private val _configDao: Lazy<ConfigDao> = lazy { ConfigDao_Impl(this) }

  /**
   * These objects hold no reference to the database, so building them touches nothing.
   */
  private val _demoChannelDao: Lazy<DemoChannelDao> = lazy { object : DemoChannelDao {} }

  private val _playlistDao: Lazy<PlaylistDao> = lazy { object : PlaylistDao {} }

  private val _favouriteChannelDao: Lazy<FavouriteChannelDao> = lazy { object : FavouriteChannelDao {} }

  private val _categoryDao: Lazy<CategoryDao> = lazy { object : CategoryDao {} }

  private val _channelVideoQualityDao: Lazy<ChannelVideoQualityDao> = lazy { object : ChannelVideoQualityDao {} }

  private val _channelCacheDao: Lazy<ChannelCacheDao> = lazy { object : ChannelCacheDao {} }

  private val _billingDao: Lazy<BillingDao> = lazy { object : BillingDao {} }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 18 is the schema version Room compares with the file's version to decide on migration; the
    // same identity hash is given twice, as current and legacy, and must match the one written to
    // room_master_table in createAllTables, or Room refuses to open the file.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(18, "d264860352f48abcb824fe58b5a9c8e8", "d264860352f48abcb824fe58b5a9c8e8") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The epg key is channelId first, then id, so two channels may reuse the same programme id
        // but one channel may not.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `epgId` INTEGER NOT NULL, `timeStart` INTEGER NOT NULL, `timeStop` INTEGER NOT NULL, `dateEpg` TEXT NOT NULL, `dateTitle` TEXT NOT NULL, `title` TEXT NOT NULL, `subTitle` TEXT NOT NULL, `description` TEXT NOT NULL, `rating` INTEGER, `videoUrl` TEXT NOT NULL, `adsCode` TEXT, `previewUrl` TEXT, `dayDiff` INTEGER NOT NULL, `mskDateTimeStart` TEXT NOT NULL, `genre` TEXT NOT NULL, PRIMARY KEY(`channelId`, `id`))")
        // channelId alone is the key, so a channel has at most one cache row; storing it again
        // replaces or conflicts with the earlier row depending on the DAO's insert strategy.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `epg_cache` (`channelId` INTEGER NOT NULL, `tz` INTEGER NOT NULL, `region` INTEGER NOT NULL, PRIMARY KEY(`channelId`))")
        // The account id is the key, so ids are unique but several rows may exist.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `email` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Config rows are keyed by hashSum; the three TEXT columns without NOT NULL may hold null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `config` (`hashSum` TEXT NOT NULL, `timeDiff` INTEGER NOT NULL, `shareText` TEXT, `userAgreementUrl` TEXT, `privacyPolicyUrl` TEXT, PRIMARY KEY(`hashSum`))")
        // Regions are keyed by their numeric code.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `region` (`code` INTEGER NOT NULL, `name` TEXT NOT NULL, `regionIso3166_2` TEXT NOT NULL, PRIMARY KEY(`code`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity hash in a fixed row; INSERT OR REPLACE keeps a single row even if
        // this runs twice.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd264860352f48abcb824fe58b5a9c8e8')")
      }

      // Used when Room rebuilds the database instead of migrating; room_master_table is not
      // dropped here, as createAllTables rewrites its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `epg`")
        connection.execSQL("DROP TABLE IF EXISTS `epg_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `user`")
        connection.execSQL("DROP TABLE IF EXISTS `config`")
        connection.execSQL("DROP TABLE IF EXISTS `region`")
      }

      // Nothing runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Connects the invalidation tracker to this connection on each open, so writes to the five
        // tables reach observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes the content sync triggers Room keeps for full-text tables, if any exist, before
        // migrations change the tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room calls this after running migrations and, for a database without the identity row,
      // when opening it; a false result makes Room throw with the message built here.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEpg: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the column's position in the primary key: channelId 1 and id 2
        // match PRIMARY KEY(channelId, id), and 0 marks a column outside the key. Swapping them
        // would fail validation against a file made by createAllTables.
        _columnsEpg.put("id", TableInfo.Column("id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("channelId", TableInfo.Column("channelId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("epgId", TableInfo.Column("epgId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("timeStart", TableInfo.Column("timeStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("timeStop", TableInfo.Column("timeStop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("dateEpg", TableInfo.Column("dateEpg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("dateTitle", TableInfo.Column("dateTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("subTitle", TableInfo.Column("subTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // false means the column may be null; rating, adsCode and previewUrl are the only nullable
        // epg columns, matching the CREATE statement.
        _columnsEpg.put("rating", TableInfo.Column("rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("adsCode", TableInfo.Column("adsCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("previewUrl", TableInfo.Column("previewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("dayDiff", TableInfo.Column("dayDiff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("mskDateTimeStart", TableInfo.Column("mskDateTimeStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpg.put("genre", TableInfo.Column("genre", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The empty sets mean the expected table has no foreign keys and no indices.
        val _infoEpg: TableInfo = TableInfo("epg", _columnsEpg, mutableSetOf(), mutableSetOf())
        val _existingEpg: TableInfo = read(connection, "epg")
        // The check stops at the first table that differs, so the message names only that table,
        // with its expected and found layouts.
        if (!_infoEpg.equals(_existingEpg)) {
          return RoomOpenDelegate.ValidationResult(false, "epg(alnera.ru.common.data.database.entities.epg.EpgEntity).\n Expected:\n" + _infoEpg + "\n Found:\n" + _existingEpg)
        }
        val _columnsEpgCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEpgCache.put("channelId", TableInfo.Column("channelId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgCache.put("tz", TableInfo.Column("tz", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEpgCache.put("region", TableInfo.Column("region", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoEpgCache: TableInfo = TableInfo("epg_cache", _columnsEpgCache, mutableSetOf(), mutableSetOf())
        val _existingEpgCache: TableInfo = read(connection, "epg_cache")
        if (!_infoEpgCache.equals(_existingEpgCache)) {
          return RoomOpenDelegate.ValidationResult(false, "epg_cache(alnera.ru.common.data.database.entities.epg.EpgCacheEntity).\n Expected:\n" + _infoEpgCache + "\n Found:\n" + _existingEpgCache)
        }
        val _columnsUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUser.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoUser: TableInfo = TableInfo("user", _columnsUser, mutableSetOf(), mutableSetOf())
        val _existingUser: TableInfo = read(connection, "user")
        if (!_infoUser.equals(_existingUser)) {
          return RoomOpenDelegate.ValidationResult(false, "user(alnera.ru.common.data.database.entities.user.UserEntity).\n Expected:\n" + _infoUser + "\n Found:\n" + _existingUser)
        }
        val _columnsConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // hashSum is a TEXT key; timeDiff is the only other required column.
        _columnsConfig.put("hashSum", TableInfo.Column("hashSum", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("timeDiff", TableInfo.Column("timeDiff", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("shareText", TableInfo.Column("shareText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("userAgreementUrl", TableInfo.Column("userAgreementUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("privacyPolicyUrl", TableInfo.Column("privacyPolicyUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoConfig: TableInfo = TableInfo("config", _columnsConfig, mutableSetOf(), mutableSetOf())
        val _existingConfig: TableInfo = read(connection, "config")
        if (!_infoConfig.equals(_existingConfig)) {
          return RoomOpenDelegate.ValidationResult(false, "config(alnera.ru.common.data.database.entities.config.ConfigEntity).\n Expected:\n" + _infoConfig + "\n Found:\n" + _existingConfig)
        }
        val _columnsRegion: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRegion.put("code", TableInfo.Column("code", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRegion.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRegion.put("regionIso3166_2", TableInfo.Column("regionIso3166_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoRegion: TableInfo = TableInfo("region", _columnsRegion, mutableSetOf(), mutableSetOf())
        val _existingRegion: TableInfo = read(connection, "region")
        if (!_infoRegion.equals(_existingRegion)) {
          return RoomOpenDelegate.ValidationResult(false, "region(alnera.ru.common.data.database.entities.config.RegionEntity).\n Expected:\n" + _infoRegion + "\n Found:\n" + _existingRegion)
        }
        // All five tables matched; other tables the file may hold are not checked.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: no full-text shadow tables and no views, so observers track the five
    // tables directly.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "epg", "epg_cache", "user", "config", "region")
  }

  public override fun clearAllTables() {
    // Deletes every row of the five tables but keeps the tables and room_master_table; false says
    // no foreign keys need turning off first.
    super.performClear(false, "epg", "epg_cache", "user", "config", "region")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Only the four DAOs with implementations are listed; Room uses this to check that each
    // converter they need was supplied to the builder.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(EpgDao::class, EpgDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EpgCacheDao::class, EpgCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ConfigDao::class, ConfigDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs and no auto-migrations, so moving from an older version needs
   * migrations added to the builder, or a fallback.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the one instance its lazy field builds on the first call.
   */
  public override fun demoChannelDao(): DemoChannelDao = _demoChannelDao.value

  public override fun playlistDao(): PlaylistDao = _playlistDao.value

  public override fun favouriteChannelDao(): FavouriteChannelDao = _favouriteChannelDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun epgDao(): EpgDao = _epgDao.value

  public override fun channelVideoQualityDao(): ChannelVideoQualityDao = _channelVideoQualityDao.value

  public override fun channelCacheDao(): ChannelCacheDao = _channelCacheDao.value

  public override fun userDao(): UserDao = _userDao.value

  public override fun epgCacheDao(): EpgCacheDao = _epgCacheDao.value

  public override fun billingDao(): BillingDao = _billingDao.value

  public override fun configDao(): ConfigDao = _configDao.value
}
