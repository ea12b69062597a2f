/*
 * Implements AppDatabase for schema version 25 on Room's connection-level API. createOpenDelegate
 * supplies the table DDL for a new file, the drop path used when the database is recreated
 * destructively, and a validation pass that compares the eleven tables, in a fixed order, with
 * what SQLite reports for the stored file. The same eleven table names also drive invalidation
 * tracking, clearAllTables and dropAllTables, so the lists must stay in step with the entities.
 * Each DAO accessor hands out one lazily built implementation that is given this database
 * instance.
 */
package alnera.ru.data.local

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
 * Room's implementation of AppDatabase (version 25): the schema of its eleven tables, its check of
 * an opened or migrated database against them, and the DAO implementations.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO implementation is created on the first call to its accessor below and reused
   * afterwards; Kotlin's default lazy mode synchronizes that first creation, so concurrent first
   * calls still share a single instance.
   */
  private val _channelsDao: Lazy<ChannelsDao> = lazy { ChannelsDao_Impl(this) }

  private val _favouritesDao: Lazy<FavouritesDao> = lazy { FavouritesDao_Impl(this) }

  private val _categoriesDao: Lazy<CategoriesDao> = lazy { CategoriesDao_Impl(this) }

  private val _configDao: Lazy<ConfigDao> = lazy { ConfigDao_Impl(this) }

  private val _adsDao: Lazy<AdsDao> = lazy { AdsDao_Impl(this) }

  private val _adsTeletargetDao: Lazy<AdsTeletargetDao> = lazy { AdsTeletargetDao_Impl(this) }

  private val _autoPauseDao: Lazy<AutoPauseDao> = lazy { AutoPauseDao_Impl(this) }

  private val _docsDao: Lazy<DocsDao> = lazy { DocsDao_Impl(this) }

  private val _midrollChannelsDao: Lazy<MidrollChannelsDao> = lazy { MidrollChannelsDao_Impl(this) }

  private val _packsChannelDao: Lazy<PacksChannelDao> = lazy { PacksChannelDao_Impl(this) }

  private val _paymentDao: Lazy<PaymentDao> = lazy { PaymentDao_Impl(this) }

  /**
   * Builds the delegate Room consults while opening the file: it holds the DDL for creating the
   * tables, the hooks run around creation, opening and migration, and the schema check run against
   * a migrated file.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 25 must equal the @Database version. Both hash arguments carry the identity hash of this
    // schema, which is also written into room_master_table below; a stored hash that differs makes
    // Room refuse to open the file as an unverified schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(25, "f680d62a6efb3cc87f58d5bf2f86cd77", "f680d62a6efb3cc87f58d5bf2f86cd77") {
      // Every statement uses IF NOT EXISTS, so a table that is already present is left as it is
      // instead of making creation fail.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Columns with SQL DEFAULTs (use_external_player 0, keyserver '', and so on) get that
        // value whenever an insert or an ADD COLUMN leaves them out, which keeps NOT NULL
        // satisfied; url_archive is the only nullable column here that also has a default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` TEXT NOT NULL, `name_ru` TEXT NOT NULL, `address` TEXT NOT NULL, `sort_index` INTEGER NOT NULL, `access` INTEGER NOT NULL, `number` TEXT, `image` TEXT, `is_foreign` INTEGER NOT NULL, `region_code` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `drm_status` INTEGER NOT NULL, `is_federal` INTEGER NOT NULL, `use_foreign_player` INTEGER NOT NULL, `owner` TEXT NOT NULL, `categories` TEXT NOT NULL, `valvoro_events_url` TEXT NOT NULL, `has_epg` INTEGER NOT NULL, `stream_tz` INTEGER NOT NULL, `with_url_sound` INTEGER NOT NULL, `foreign_player_key` INTEGER NOT NULL, `foreign_player` TEXT, `is_valvoro` INTEGER NOT NULL, `stream_data` TEXT NOT NULL, `fav_sort` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `use_external_player` INTEGER NOT NULL DEFAULT 0, `external_player_code` TEXT NOT NULL DEFAULT '', `drm` INTEGER NOT NULL DEFAULT 0, `keyserver` TEXT NOT NULL DEFAULT '', `day_archive` INTEGER NOT NULL DEFAULT 0, `with_archive` INTEGER NOT NULL DEFAULT 0, `url_archive` TEXT DEFAULT '', PRIMARY KEY(`id`))")
        // favourites is keyed by an INTEGER channel_id while channels.id is TEXT, and no foreign
        // key links the two tables, so the schema itself never ties a favourite to an existing
        // channel.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`channel_id` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `fav_sort` INTEGER NOT NULL, PRIMARY KEY(`channel_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER NOT NULL, `identifier` TEXT NOT NULL, `ru_name` TEXT NOT NULL, `en_name` TEXT NOT NULL, `sort` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // config is keyed by hashSum, so each distinct hashSum is a separate row. The defaults
        // here (10 for both valvoro intervals, '{}' for adsParamsForReplace, '[]' for
        // criterion_rotation, 0 for the date columns) must match the default texts in the
        // validation map below.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `config` (`hashSum` TEXT NOT NULL, `regions` TEXT NOT NULL, `adsGlobal` TEXT NOT NULL, `adsBeats` TEXT NOT NULL, `adsBeatGlobal` TEXT NOT NULL, `rateTimeout` INTEGER NOT NULL, `vpaid` TEXT NOT NULL, `shareText` TEXT NOT NULL, `adsChannelsDefaults` TEXT NOT NULL, `adsChannels` TEXT NOT NULL, `adsMidrollsPattern` TEXT NOT NULL, `adsParamsForReplace` TEXT NOT NULL DEFAULT '{}', `getEpgCategory` TEXT NOT NULL, `region` TEXT NOT NULL, `valvoro_request_interval` INTEGER NOT NULL DEFAULT 10, `valvoro_cache_time` INTEGER NOT NULL DEFAULT 10, `chromecastId` TEXT NOT NULL DEFAULT 'YOUR_CAST_APP_ID', `yandex_sdk_url` TEXT, `user_minutes` INTEGER NOT NULL DEFAULT 0, `date_activate_v` INTEGER NOT NULL DEFAULT 0, `date_activate_m` INTEGER NOT NULL DEFAULT 0, `date_activate_n` INTEGER NOT NULL DEFAULT 0, `lime_events_url` TEXT, `start_category_id` INTEGER, `criterion_rotation` TEXT NOT NULL DEFAULT '[]', PRIMARY KEY(`hashSum`))")
        // ads uses an AUTOINCREMENT integer key, so SQLite does not reuse the key of a deleted
        // row; id is an ordinary TEXT column with no unique constraint and can repeat.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ads` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `url` TEXT NOT NULL, `online` INTEGER NOT NULL, `archive` INTEGER NOT NULL, `typeSdk` TEXT NOT NULL, `typeIdentity` TEXT NOT NULL, `typeBlock` INTEGER NOT NULL, `typeDevice` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `code` TEXT NOT NULL, `enableCache` INTEGER NOT NULL, `window` INTEGER NOT NULL, `channels` TEXT NOT NULL, `sort` INTEGER NOT NULL, `widthPercent` REAL, `maxWidthPercent` REAL, `adParams` TEXT NOT NULL, `owner` TEXT, `type_ads` TEXT NOT NULL, `is_send_to_monitoring` INTEGER NOT NULL)")
        // One row per channel_id: a second row with the same channel_id conflicts with the primary
        // key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ads_teletarget` (`channel_id` TEXT NOT NULL, `tz` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`channel_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `auto_pause` (`id` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `inactivity_hours` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `docs_data` (`id` INTEGER NOT NULL, `user_agreement` TEXT, `privacy_policy` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `midroll_channels` (`id` TEXT NOT NULL, `profile_type` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // The composite key (packId, channelId) lets one channel appear in many packs, but only
        // once within each pack.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `packs_channels` (`packId` TEXT NOT NULL, `address` TEXT NOT NULL, `channelId` TEXT NOT NULL, `image` TEXT, `nameEn` TEXT NOT NULL, `nameRu` TEXT NOT NULL, PRIMARY KEY(`packId`, `channelId`))")
        // Like ads, payment takes an AUTOINCREMENT id, so rows are told apart by that id alone and
        // paymentMethod values can repeat.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paymentMethod` TEXT NOT NULL, `paymentMethodUrl` TEXT NOT NULL)")
        // Room's bookkeeping table. A fixed id combined with INSERT OR REPLACE keeps a single row
        // that holds the identity hash, and later opens compare against it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f680d62a6efb3cc87f58d5bf2f86cd77')")
      }

      // Drops the eleven entity tables but leaves room_master_table in place. When Room recreates
      // the database destructively, it calls this before createAllTables, so all stored rows are
      // lost.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `channels`")
        connection.execSQL("DROP TABLE IF EXISTS `favourites`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `config`")
        connection.execSQL("DROP TABLE IF EXISTS `ads`")
        connection.execSQL("DROP TABLE IF EXISTS `ads_teletarget`")
        connection.execSQL("DROP TABLE IF EXISTS `auto_pause`")
        connection.execSQL("DROP TABLE IF EXISTS `docs_data`")
        connection.execSQL("DROP TABLE IF EXISTS `midroll_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `packs_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `payment`")
      }

      // No extra work runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts invalidation tracking on this connection every time the database opens; without it,
      // observers of the tables listed in createInvalidationTracker would not learn of writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before migrations run, this removes any FTS content-sync triggers that Room created, so
      // the migration SQL works on tables without them.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No extra work runs after a migration; the schema check below runs next.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks a migrated database table by table in a fixed order, from channels to payment. It
      // returns at the first mismatch with a message giving the expected and the found TableInfo,
      // and Room then fails the open with that text; success requires all eleven tables to match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each Column gives the name, the declared type, NOT NULL, the position in the primary key
        // (0 means not a key column), the SQL default as text or null, and the origin. For
        // example, id has position 1 and is the only key column.
        val _columnsChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChannels.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("name_ru", TableInfo.Column("name_ru", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("sort_index", TableInfo.Column("sort_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("access", TableInfo.Column("access", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("number", TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("image", TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("is_foreign", TableInfo.Column("is_foreign", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("region_code", TableInfo.Column("region_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("sort", TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("drm_status", TableInfo.Column("drm_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("is_federal", TableInfo.Column("is_federal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("use_foreign_player", TableInfo.Column("use_foreign_player", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("owner", TableInfo.Column("owner", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("categories", TableInfo.Column("categories", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("valvoro_events_url", TableInfo.Column("valvoro_events_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("has_epg", TableInfo.Column("has_epg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("stream_tz", TableInfo.Column("stream_tz", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("with_url_sound", TableInfo.Column("with_url_sound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("foreign_player_key", TableInfo.Column("foreign_player_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("foreign_player", TableInfo.Column("foreign_player", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("is_valvoro", TableInfo.Column("is_valvoro", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("stream_data", TableInfo.Column("stream_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("fav_sort", TableInfo.Column("fav_sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("flag", TableInfo.Column("flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // From here on, defaults are written as SQL text exactly as in CREATE TABLE: "0" for
        // numbers and "''", quotes included, for an empty string.
        _columnsChannels.put("use_external_player", TableInfo.Column("use_external_player", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("external_player_code", TableInfo.Column("external_player_code", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("drm", TableInfo.Column("drm", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("keyserver", TableInfo.Column("keyserver", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("day_archive", TableInfo.Column("day_archive", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsChannels.put("with_archive", TableInfo.Column("with_archive", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // Nullable yet defaulted: notNull is false, while the default text "''" must still match
        // the DEFAULT clause in createAllTables.
        _columnsChannels.put("url_archive", TableInfo.Column("url_archive", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        // The two empty sets mean no foreign keys and no indices are expected on this table.
        val _infoChannels: TableInfo = TableInfo("channels", _columnsChannels, mutableSetOf(), mutableSetOf())
        // read() builds the same structure from SQLite's description of the stored table, so
        // equality requires the column names, types, nullability and key positions to agree with
        // the entity.
        val _existingChannels: TableInfo = read(connection, "channels")
        // Returning here skips the remaining tables, so a failure message only ever names the
        // first mismatching table.
        if (!_infoChannels.equals(_existingChannels)) {
          return RoomOpenDelegate.ValidationResult(false, "channels(alnera.ru.domain.models.playlist.ChannelData).\n Expected:\n" + _infoChannels + "\n Found:\n" + _existingChannels)
        }
        val _columnsFavourites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key position 1 on channel_id corresponds to PRIMARY KEY(`channel_id`); a key changed
        // here but not in the DDL makes validation fail.
        _columnsFavourites.put("channel_id", TableInfo.Column("channel_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavourites.put("flag", TableInfo.Column("flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFavourites.put("fav_sort", TableInfo.Column("fav_sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoFavourites: TableInfo = TableInfo("favourites", _columnsFavourites, mutableSetOf(), mutableSetOf())
        val _existingFavourites: TableInfo = read(connection, "favourites")
        if (!_infoFavourites.equals(_existingFavourites)) {
          return RoomOpenDelegate.ValidationResult(false, "favourites(alnera.ru.domain.models.FavouriteData).\n Expected:\n" + _infoFavourites + "\n Found:\n" + _existingFavourites)
        }
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("identifier", TableInfo.Column("identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("ru_name", TableInfo.Column("ru_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("en_name", TableInfo.Column("en_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("sort", TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, mutableSetOf(), mutableSetOf())
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, "categories(alnera.ru.domain.models.playlist.CategoriesData).\n Expected:\n" + _infoCategories + "\n Found:\n" + _existingCategories)
        }
        val _columnsConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConfig.put("hashSum", TableInfo.Column("hashSum", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("regions", TableInfo.Column("regions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("adsGlobal", TableInfo.Column("adsGlobal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("adsBeats", TableInfo.Column("adsBeats", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("adsBeatGlobal", TableInfo.Column("adsBeatGlobal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("rateTimeout", TableInfo.Column("rateTimeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("vpaid", TableInfo.Column("vpaid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("shareText", TableInfo.Column("shareText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("adsChannelsDefaults", TableInfo.Column("adsChannelsDefaults", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("adsChannels", TableInfo.Column("adsChannels", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("adsMidrollsPattern", TableInfo.Column("adsMidrollsPattern", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is the quoted SQL literal '{}' and must match the CREATE TABLE text
        // character for character, like the other config defaults below.
        _columnsConfig.put("adsParamsForReplace", TableInfo.Column("adsParamsForReplace", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("getEpgCategory", TableInfo.Column("getEpgCategory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("region", TableInfo.Column("region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("valvoro_request_interval", TableInfo.Column("valvoro_request_interval", "INTEGER", true, 0, "10", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("valvoro_cache_time", TableInfo.Column("valvoro_cache_time", "INTEGER", true, 0, "10", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("chromecastId", TableInfo.Column("chromecastId", "TEXT", true, 0, "'YOUR_CAST_APP_ID'", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("yandex_sdk_url", TableInfo.Column("yandex_sdk_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("user_minutes", TableInfo.Column("user_minutes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("date_activate_v", TableInfo.Column("date_activate_v", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("date_activate_m", TableInfo.Column("date_activate_m", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("date_activate_n", TableInfo.Column("date_activate_n", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("lime_events_url", TableInfo.Column("lime_events_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // start_category_id is the only nullable INTEGER column in config, so a missing start
        // category is stored as NULL and not as 0.
        _columnsConfig.put("start_category_id", TableInfo.Column("start_category_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConfig.put("criterion_rotation", TableInfo.Column("criterion_rotation", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY))
        val _infoConfig: TableInfo = TableInfo("config", _columnsConfig, mutableSetOf(), mutableSetOf())
        val _existingConfig: TableInfo = read(connection, "config")
        if (!_infoConfig.equals(_existingConfig)) {
          return RoomOpenDelegate.ValidationResult(false, "config(alnera.ru.domain.models.config.ConfigData).\n Expected:\n" + _infoConfig + "\n Found:\n" + _existingConfig)
        }
        val _columnsAds: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // key is recorded only as an INTEGER column at key position 1. AUTOINCREMENT does not
        // appear in SQLite's table_info, so the check does not compare it.
        _columnsAds.put("key", TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("id", TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("online", TableInfo.Column("online", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("archive", TableInfo.Column("archive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("typeSdk", TableInfo.Column("typeSdk", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("typeIdentity", TableInfo.Column("typeIdentity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("typeBlock", TableInfo.Column("typeBlock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("typeDevice", TableInfo.Column("typeDevice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("orientation", TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("code", TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("enableCache", TableInfo.Column("enableCache", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("window", TableInfo.Column("window", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("channels", TableInfo.Column("channels", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("sort", TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // widthPercent and maxWidthPercent are the only REAL columns in the schema, and both may
        // be null.
        _columnsAds.put("widthPercent", TableInfo.Column("widthPercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("maxWidthPercent", TableInfo.Column("maxWidthPercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("adParams", TableInfo.Column("adParams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("owner", TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("type_ads", TableInfo.Column("type_ads", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAds.put("is_send_to_monitoring", TableInfo.Column("is_send_to_monitoring", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoAds: TableInfo = TableInfo("ads", _columnsAds, mutableSetOf(), mutableSetOf())
        val _existingAds: TableInfo = read(connection, "ads")
        if (!_infoAds.equals(_existingAds)) {
          return RoomOpenDelegate.ValidationResult(false, "ads(alnera.ru.domain.models.config.AdsData).\n Expected:\n" + _infoAds + "\n Found:\n" + _existingAds)
        }
        val _columnsAdsTeletarget: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Unlike the INTEGER keys of favourites and auto_pause, this key is TEXT, so channel ids
        // are compared as strings.
        _columnsAdsTeletarget.put("channel_id", TableInfo.Column("channel_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdsTeletarget.put("tz", TableInfo.Column("tz", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdsTeletarget.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoAdsTeletarget: TableInfo = TableInfo("ads_teletarget", _columnsAdsTeletarget, mutableSetOf(), mutableSetOf())
        val _existingAdsTeletarget: TableInfo = read(connection, "ads_teletarget")
        if (!_infoAdsTeletarget.equals(_existingAdsTeletarget)) {
          return RoomOpenDelegate.ValidationResult(false, "ads_teletarget(alnera.ru.domain.models.config.AdsTeletargetData).\n Expected:\n" + _infoAdsTeletarget + "\n Found:\n" + _existingAdsTeletarget)
        }
        val _columnsAutoPause: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAutoPause.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoPause.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoPause.put("inactivity_hours", TableInfo.Column("inactivity_hours", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoAutoPause: TableInfo = TableInfo("auto_pause", _columnsAutoPause, mutableSetOf(), mutableSetOf())
        val _existingAutoPause: TableInfo = read(connection, "auto_pause")
        if (!_infoAutoPause.equals(_existingAutoPause)) {
          return RoomOpenDelegate.ValidationResult(false, "auto_pause(alnera.ru.domain.models.config.AutoPause).\n Expected:\n" + _infoAutoPause + "\n Found:\n" + _existingAutoPause)
        }
        val _columnsDocsData: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDocsData.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Both document columns are nullable, so a docs_data row can exist with either text
        // missing.
        _columnsDocsData.put("user_agreement", TableInfo.Column("user_agreement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocsData.put("privacy_policy", TableInfo.Column("privacy_policy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoDocsData: TableInfo = TableInfo("docs_data", _columnsDocsData, mutableSetOf(), mutableSetOf())
        val _existingDocsData: TableInfo = read(connection, "docs_data")
        if (!_infoDocsData.equals(_existingDocsData)) {
          return RoomOpenDelegate.ValidationResult(false, "docs_data(alnera.ru.domain.models.config.DocsData).\n Expected:\n" + _infoDocsData + "\n Found:\n" + _existingDocsData)
        }
        val _columnsMidrollChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMidrollChannels.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMidrollChannels.put("profile_type", TableInfo.Column("profile_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoMidrollChannels: TableInfo = TableInfo("midroll_channels", _columnsMidrollChannels, mutableSetOf(), mutableSetOf())
        val _existingMidrollChannels: TableInfo = read(connection, "midroll_channels")
        if (!_infoMidrollChannels.equals(_existingMidrollChannels)) {
          return RoomOpenDelegate.ValidationResult(false, "midroll_channels(alnera.ru.domain.models.config.MidrollChannelsData).\n Expected:\n" + _infoMidrollChannels + "\n Found:\n" + _existingMidrollChannels)
        }
        val _columnsPacksChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // packId is key position 1 and channelId is position 2, following the column order of
        // PRIMARY KEY(`packId`, `channelId`).
        _columnsPacksChannels.put("packId", TableInfo.Column("packId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPacksChannels.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPacksChannels.put("channelId", TableInfo.Column("channelId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPacksChannels.put("image", TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPacksChannels.put("nameEn", TableInfo.Column("nameEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPacksChannels.put("nameRu", TableInfo.Column("nameRu", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoPacksChannels: TableInfo = TableInfo("packs_channels", _columnsPacksChannels, mutableSetOf(), mutableSetOf())
        val _existingPacksChannels: TableInfo = read(connection, "packs_channels")
        if (!_infoPacksChannels.equals(_existingPacksChannels)) {
          return RoomOpenDelegate.ValidationResult(false, "packs_channels(alnera.ru.domain.models.config.PacksChannelData).\n Expected:\n" + _infoPacksChannels + "\n Found:\n" + _existingPacksChannels)
        }
        val _columnsPayment: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPayment.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayment.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayment.put("paymentMethodUrl", TableInfo.Column("paymentMethodUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoPayment: TableInfo = TableInfo("payment", _columnsPayment, mutableSetOf(), mutableSetOf())
        val _existingPayment: TableInfo = read(connection, "payment")
        if (!_infoPayment.equals(_existingPayment)) {
          return RoomOpenDelegate.ValidationResult(false, "payment(alnera.ru.domain.models.config.PaymentData).\n Expected:\n" + _infoPayment + "\n Found:\n" + _existingPayment)
        }
        // Reached only after all eleven tables have matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The maps are empty because the schema has no shadow (FTS) tables and no views. The eleven
   * names are the tables whose writes the tracker records, so observers are notified only about
   * these tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "channels", "favourites", "categories", "config", "ads", "ads_teletarget", "auto_pause", "docs_data", "midroll_channels", "packs_channels", "payment")
  }

  /**
   * Deletes the rows of the eleven tables and keeps the tables themselves. false tells Room there
   * are no foreign keys to handle, which fits this schema since it declares none.
   */
  public override fun clearAllTables() {
    super.performClear(false, "channels", "favourites", "categories", "config", "ads", "ads_teletarget", "auto_pause", "docs_data", "midroll_channels", "packs_channels", "payment")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * them against the converter instances passed to the builder when the database is set up.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ChannelsDao::class, ChannelsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavouritesDao::class, FavouritesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoriesDao::class, CategoriesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ConfigDao::class, ConfigDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdsDao::class, AdsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdsTeletargetDao::class, AdsTeletargetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AutoPauseDao::class, AutoPauseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DocsDao::class, DocsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MidrollChannelsDao::class, MidrollChannelsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PacksChannelDao::class, PacksChannelDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentDao::class, PaymentDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: the 24 to 25 auto-migration needs no AutoMigrationSpec, so none has to be provided to
   * the builder.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Only the 24 to 25 step is produced here; Room combines it with the migrations passed to the
   * builder when it plans a path from an older version.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(AppDatabase_AutoMigration_24_25_Impl())
    return _autoMigrations
  }

  /**
   * Returns the instance that the lazy field created on first use.
   */
  public override fun channelsDao(): ChannelsDao = _channelsDao.value

  public override fun favouritesDao(): FavouritesDao = _favouritesDao.value

  public override fun categoriesDao(): CategoriesDao = _categoriesDao.value

  public override fun configDao(): ConfigDao = _configDao.value

  public override fun adsDao(): AdsDao = _adsDao.value

  /**
   * Each call returns the same AdsTeletargetDao_Impl, so any state it holds is shared by all
   * callers of this database.
   */
  public override fun adsTeletargetDao(): AdsTeletargetDao = _adsTeletargetDao.value

  public override fun autoPauseDao(): AutoPauseDao = _autoPauseDao.value

  public override fun docsDao(): DocsDao = _docsDao.value

  public override fun midrollChannelsDao(): MidrollChannelsDao = _midrollChannelsDao.value

  public override fun packsChannelDao(): PacksChannelDao = _packsChannelDao.value

  /**
   * Like the other accessors, this never builds a second PaymentDao_Impl for the same database
   * instance.
   */
  public override fun paymentDao(): PaymentDao = _paymentDao.value
}
