/*
 * Room's concrete database for AdsDatabase: it builds the schema from CREATE_TABLES, hands out one
 * lazily built DAO per table, and registers every table with the invalidation tracker. Room calls
 * createOpenDelegate when it opens the file; createAllTables runs on a new file, onValidateSchema
 * checks the tables, and onOpen starts change tracking. Because CREATE_TABLES is the one list of
 * table names, creating, dropping, validating, clearing and tracking all cover the same four
 * tables in the same order.
 */
package ru.alnera.ads.api.`data`.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass
import ru.alnera.ads.api.`data`.database.dao.AdsBodyPrimitivesDao
import ru.alnera.ads.api.`data`.database.dao.AdsBodyPrimitivesDao_Impl
import ru.alnera.ads.api.`data`.database.dao.AdsChannelsDao
import ru.alnera.ads.api.`data`.database.dao.AdsChannelsDao_Impl
import ru.alnera.ads.api.`data`.database.dao.AdsChannelsDefaultsDao
import ru.alnera.ads.api.`data`.database.dao.AdsChannelsDefaultsDao_Impl
import ru.alnera.ads.api.`data`.database.dao.AdsFastMidrollTimeoutsDao
import ru.alnera.ads.api.`data`.database.dao.AdsFastMidrollTimeoutsDao_Impl

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class AdsDatabase_Impl : AdsDatabase() {
  /**
   * lazy builds each DAO on first use and keeps it, so every caller of an accessor shares one
   * instance per database object.
   */
  private val _adsBodyPrimitivesDao: Lazy<AdsBodyPrimitivesDao> = lazy {
    AdsBodyPrimitivesDao_Impl(this)
  }

  private val _adsChannelsDao: Lazy<AdsChannelsDao> = lazy {
    AdsChannelsDao_Impl(this)
  }

  private val _adsChannelsDefaultsDao: Lazy<AdsChannelsDefaultsDao> = lazy {
    AdsChannelsDefaultsDao_Impl(this)
  }

  private val _adsFastMidrollTimeoutsDao: Lazy<AdsFastMidrollTimeoutsDao> = lazy {
    AdsFastMidrollTimeoutsDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1 must match @Database; IDENTITY_HASH is passed as both the current and the
    // legacy hash that Room compares with the one stored in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The statements use IF NOT EXISTS and run in the insertion order of the linked map.
        for (_sql in CREATE_TABLES.values) connection.execSQL(_sql)
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row with id 42 holding the identity hash, so running
        // this again overwrites rather than duplicates it.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the tables in CREATE_TABLES are dropped; room_master_table is left in place.
        for (_table in CREATE_TABLES.keys) connection.execSQL("DROP TABLE IF EXISTS `$_table`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Tracking starts on every open, so Flow queries on these tables are told of later writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Room's FTS sync triggers are removed before any migration runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // A table passes when reading its info yields any column; a missing table fails with its
      // name, while column names, types and defaults are not compared.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        for (_table in CREATE_TABLES.keys) {
          val _existing: TableInfo = read(connection, _table)
          if (_existing.columns.isEmpty()) {
            return RoomOpenDelegate.ValidationResult(false, "$_table: the table is missing")
          }
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables exist, so the four table names are tracked directly and a write to
    // ads_body_primitives re-runs the Flow queries over it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, *CREATE_TABLES.keys.toTypedArray())
  }

  public override fun clearAllTables() {
    // false: no foreign keys to defer, so the rows of each listed table are simply deleted.
    super.performClear(false, *CREATE_TABLES.keys.toTypedArray())
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Room reads this map to learn which type converter classes each DAO needs.
    _typeConvertersMap.put(AdsBodyPrimitivesDao::class, AdsBodyPrimitivesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdsChannelsDao::class, AdsChannelsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdsChannelsDefaultsDao::class, AdsChannelsDefaultsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdsFastMidrollTimeoutsDao::class, AdsFastMidrollTimeoutsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // With version 1 and no auto-migrations, both the spec set and the migration list stay empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun adsBodyPrimitivesDao(): AdsBodyPrimitivesDao = _adsBodyPrimitivesDao.value

  public override fun adsChannelsDao(): AdsChannelsDao = _adsChannelsDao.value

  public override fun adsChannelsDefaultsDao(): AdsChannelsDefaultsDao = _adsChannelsDefaultsDao.value

  public override fun adsFastMidrollTimeoutsDao(): AdsFastMidrollTimeoutsDao = _adsFastMidrollTimeoutsDao.value

  private companion object {
    /**
     * Written into room_master_table at creation and checked when an existing file is opened.
     */
    const val IDENTITY_HASH: String = "ads-database-1"

    /** Each table of the database and the statement that creates it, from its entity's columns. */
    val CREATE_TABLES: Map<String, String> = linkedMapOf(
      "ads_body_primitives" to "CREATE TABLE IF NOT EXISTS `ads_body_primitives` (`id` INTEGER NOT NULL, `yandex_sdk_url` TEXT NOT NULL, `interval_request_v` INTEGER NOT NULL, `cache_ttl_v` INTEGER NOT NULL, `applovin_sdk_key` TEXT NOT NULL, PRIMARY KEY(`id`))",
      "ads_channels" to "CREATE TABLE IF NOT EXISTS `ads_channels` (`key` TEXT NOT NULL, `allow_first_start` INTEGER NOT NULL, `ads_count` INTEGER NOT NULL, `allow_not_target_ads` INTEGER NOT NULL, `show_button_and_text` INTEGER NOT NULL, `show_interstitial_target` INTEGER NOT NULL, `ads_lg_type` INTEGER NOT NULL, `ads_amount_pre` INTEGER NOT NULL, `ads_sequence_pre` TEXT NOT NULL, `ads_wait_type` INTEGER NOT NULL, `exit_fs_enabled` INTEGER NOT NULL, `pause_roll_enabled` INTEGER NOT NULL, `post_roll_enabled` INTEGER NOT NULL, `ads_sdk_list` TEXT NOT NULL DEFAULT '', `is_send_to_monitoring` INTEGER NOT NULL DEFAULT 0, `video_ad_timeout_mill` INTEGER NOT NULL DEFAULT 30000, `slot_number_to_start_interstitial` INTEGER NOT NULL DEFAULT 1, `slot_number_to_start_instream` INTEGER NOT NULL DEFAULT 1, `max_preroll_length_ms` INTEGER, PRIMARY KEY(`key`))",
      "ads_channels_defaults" to "CREATE TABLE IF NOT EXISTS `ads_channels_defaults` (`id` INTEGER NOT NULL, `allow_first_start` INTEGER NOT NULL, `ads_count` INTEGER NOT NULL, `allow_not_target_ads` INTEGER NOT NULL, `type_finish` INTEGER NOT NULL, `type_start` INTEGER NOT NULL, `beat_before_start` INTEGER NOT NULL, `confirm_go_to_site` INTEGER NOT NULL, `return_to_channel_if_noads` INTEGER NOT NULL, `show_button_and_text` INTEGER NOT NULL, `show_interstitial_target` INTEGER NOT NULL, `ads_lg_type` INTEGER NOT NULL, `ads_amount_pre` INTEGER NOT NULL, `ads_sequence_pre` TEXT NOT NULL, `request_valvoro_pre` TEXT NOT NULL, `request_valvoro_mid` TEXT NOT NULL, `ads_wait_type` INTEGER NOT NULL, `exit_fs_enabled` INTEGER NOT NULL, `pause_roll_enabled` INTEGER NOT NULL, `post_roll_enabled` INTEGER NOT NULL, `mid_to_end_scte` INTEGER NOT NULL, `ads_sdk_list` TEXT NOT NULL DEFAULT '', `is_send_to_monitoring` INTEGER NOT NULL DEFAULT false, `video_ad_timeout_mill` INTEGER NOT NULL DEFAULT 30000, `slot_number_to_start_interstitial` INTEGER NOT NULL DEFAULT 1, `slot_number_to_start_instream` INTEGER NOT NULL DEFAULT 1, `max_preroll_length_ms` INTEGER, PRIMARY KEY(`id`))",
      "fast_midroll_timeouts" to "CREATE TABLE IF NOT EXISTS `fast_midroll_timeouts` (`key` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`key`))",
    )
  }
}
