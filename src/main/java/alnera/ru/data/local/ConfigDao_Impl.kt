/*
 * Stores and reads one app configuration record in the Room table config. The table is reached
 * through the RoomDatabase it is given. Writes go through an insert adapter that flattens a
 * ConfigData into 25 SQL parameters, turning nested objects into text with the shared Converters
 * instance. Each read prepares a SELECT, steps the cursor, rebuilds values by column name or
 * position, and closes the statement in a finally block. Most reads are wrapped by RxRoom, Flow or
 * LiveData helpers that watch the config table, so they run the query again after any write or
 * delete on it. The Converters instance is fetched lazily and must be registered with the database
 * before the first insert or full-row read.
 */
package alnera.ru.`data`.local

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import alnera.ru.domain.Converters
import alnera.ru.domain.models.config.AdsChannelsDefaultsData
import alnera.ru.domain.models.config.ConfigData

/**
 * Implements ConfigDao on top of one RoomDatabase. Every observable query names only the table
 * config, so an insert or a delete on that table makes all active Flowables, Flows and the
 * LiveData run their SELECT again and deliver a fresh result.
 */
class ConfigDao_Impl(
    private val __db: RoomDatabase,
) : ConfigDao {
  /**
   * Held lazily so that the database is asked for its Converters only on first use, which is the
   * first insert or the first read that decodes a column. After that, every bind and read shares
   * the same instance.
   */
  private val __converters: Lazy<Converters> = lazy {
    // getTypeConverter gives null when no Converters instance was registered with the database,
    // and checkNotNull then throws IllegalStateException. That failure surfaces inside whichever
    // insert or query first touches a converted column.
    checkNotNull(__db.getTypeConverter(Converters::class))
  }

  /**
   * Owns the SQL text and the binding for insert(). The adapter prepares the statement on the
   * connection it is handed and calls bind with the entity before running it.
   */
  private val __insertAdapterOfConfigData: EntityInsertAdapter<ConfigData> = object :
      EntityInsertAdapter<ConfigData>() {
    // There are 25 columns and 25 placeholders, and the position of each column here must equal
    // the index used in bind. Adding a field means extending both lists and bind in the same
    // order, or values land in the wrong columns. OR REPLACE makes a row whose key conflicts with
    // an existing one be replaced rather than rejected.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `config` (`hashSum`,`regions`,`adsGlobal`,`adsBeats`,`adsBeatGlobal`,`rateTimeout`,`vpaid`,`shareText`,`adsChannelsDefaults`,`adsChannels`,`adsMidrollsPattern`,`adsParamsForReplace`,`getEpgCategory`,`region`,`valvoro_request_interval`,`valvoro_cache_time`,`chromecastId`,`yandex_sdk_url`,`user_minutes`,`date_activate_v`,`date_activate_m`,`date_activate_n`,`lime_events_url`,`start_category_id`,`criterion_rotation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // SQLite parameter indexes start at 1. Nested objects are stored as text produced by the
    // from... converters, plain numbers go in with bindLong, and only yandexSdkUrl, rumEventsUrl
    // and startCategoryId are checked for null before binding.
    protected override fun bind(statement: SQLiteStatement, entity: ConfigData) {
      statement.bindText(1, entity.hashSum)
      // Each from... converter turns its object into a single String for a TEXT column. The
      // matching to... converter in the readers below must be able to parse that text back, or the
      // read throws or returns wrong data.
      statement.bindText(2, __converters().fromRegionsData(entity.regions))
      statement.bindText(3, __converters().fromAdsGlobalData(entity.adsGlobal))
      statement.bindText(4, __converters().fromAdsBeats(entity.adsBeats))
      statement.bindText(5, __converters().fromAdsBeatGlobal(entity.adsBeatGlobal))
      // rateTimeout, valvoroRequestInterval, valvoroCacheTime and the three dateActivate fields
      // are Long properties and are bound without conversion.
      statement.bindLong(6, entity.rateTimeout)
      statement.bindText(7, __converters().fromVpaidData(entity.vpaid))
      statement.bindText(8, entity.shareText)
      statement.bindText(9, __converters().fromAdsChannelsDefaults(entity.adsChannelsDefaults))
      statement.bindText(10, __converters().fromAdsChannels(entity.adsChannels))
      statement.bindText(11, __converters().fromMidrollPatternChannels(entity.adsMidrollsPattern))
      statement.bindText(12, __converters().fromAdsReplaceParam(entity.adsParamsForReplace))
      statement.bindText(13, __converters().fromEpgCategory(entity.getEpgCategory))
      statement.bindText(14, __converters().fromRegionData(entity.region))
      statement.bindLong(15, entity.valvoroRequestInterval)
      statement.bindLong(16, entity.valvoroCacheTime)
      statement.bindText(17, entity.chromecastId)
      // The value is copied to a local so the null check and the bind see the same value. For
      // example, a config with yandexSdkUrl = null binds NULL at index 18, and the readers turn
      // that NULL back into null through isNull.
      val _tmpYandexSdkUrl: String? = entity.yandexSdkUrl
      if (_tmpYandexSdkUrl == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpYandexSdkUrl)
      }
      // userMinutes is an Int and is widened to Long for binding. For example, 45 is stored as
      // 45L, and readers narrow it back with toInt() to get 45.
      statement.bindLong(19, entity.userMinutes.toLong())
      statement.bindLong(20, entity.dateActivateV)
      statement.bindLong(21, entity.dateActivateM)
      statement.bindLong(22, entity.dateActivateN)
      // The property rumEventsUrl is written to the column lime_events_url, which is index 23 in
      // the column list. The readers and getLiveEventsUrl read that same column back.
      val _tmpRumEventsUrl: String? = entity.rumEventsUrl
      if (_tmpRumEventsUrl == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpRumEventsUrl)
      }
      // startCategoryId is a nullable Int. It is bound as NULL when absent, otherwise it is
      // widened to Long, so a value of 3 is stored as the integer 3.
      val _tmpStartCategoryId: Int? = entity.startCategoryId
      if (_tmpStartCategoryId == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmpStartCategoryId.toLong())
      }
      // criterionRotations is stored in the column criterion_rotation through fromCategory. This
      // is the last placeholder, index 25.
      statement.bindText(25, __converters().fromCategory(entity.criterionRotations))
    }
  }

  /**
   * createCompletable is called with isReadOnly = false and inTransaction = true, so the insert
   * runs as a write inside a transaction each time the Completable is subscribed. The Completable
   * completes once the row is written, and that write then makes every observer of config run its
   * query again.
   */
  public override fun insert(configData: ConfigData): Completable = RxRoom.createCompletable(__db,
      false, true) { _connection ->
    __insertAdapterOfConfigData.insert(_connection, configData)
  }

  /**
   * Emits the first row of config as a ConfigData and emits again after each change to the table.
   * When the table is empty the block returns null, and RxRoom turns a null into no emission for
   * that change rather than an error.
   */
  public override fun getConfig(): Flowable<ConfigData> {
    // There is no ORDER BY or LIMIT. When the table holds more than one row, which row comes first
    // is left to SQLite, and only that row is read.
    val _sql: String = "SELECT * FROM config"
    // The arguments are inTransaction = false and the table list ["config"]. The block runs once
    // when the Flowable is subscribed and again on each invalidation of config, on a fresh
    // prepared statement each time.
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement on every path, including when a column lookup or a
      // converter throws. Without it the prepared statement would leak for every emission.
      try {
        // Columns are looked up by name instead of by SELECT * position, so the order of columns
        // in the schema does not matter. getColumnIndexOrThrow throws when a name is missing,
        // which makes a schema without one of these 25 columns fail loudly instead of reading the
        // wrong column.
        val _columnIndexOfHashSum: Int = getColumnIndexOrThrow(_stmt, "hashSum")
        val _columnIndexOfRegions: Int = getColumnIndexOrThrow(_stmt, "regions")
        val _columnIndexOfAdsGlobal: Int = getColumnIndexOrThrow(_stmt, "adsGlobal")
        val _columnIndexOfAdsBeats: Int = getColumnIndexOrThrow(_stmt, "adsBeats")
        val _columnIndexOfAdsBeatGlobal: Int = getColumnIndexOrThrow(_stmt, "adsBeatGlobal")
        val _columnIndexOfRateTimeout: Int = getColumnIndexOrThrow(_stmt, "rateTimeout")
        val _columnIndexOfVpaid: Int = getColumnIndexOrThrow(_stmt, "vpaid")
        val _columnIndexOfShareText: Int = getColumnIndexOrThrow(_stmt, "shareText")
        val _columnIndexOfAdsChannelsDefaults: Int = getColumnIndexOrThrow(_stmt,
            "adsChannelsDefaults")
        val _columnIndexOfAdsChannels: Int = getColumnIndexOrThrow(_stmt, "adsChannels")
        val _columnIndexOfAdsMidrollsPattern: Int = getColumnIndexOrThrow(_stmt,
            "adsMidrollsPattern")
        val _columnIndexOfAdsParamsForReplace: Int = getColumnIndexOrThrow(_stmt,
            "adsParamsForReplace")
        val _columnIndexOfGetEpgCategory: Int = getColumnIndexOrThrow(_stmt, "getEpgCategory")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfValvoroRequestInterval: Int = getColumnIndexOrThrow(_stmt,
            "valvoro_request_interval")
        val _columnIndexOfValvoroCacheTime: Int = getColumnIndexOrThrow(_stmt, "valvoro_cache_time")
        val _columnIndexOfChromecastId: Int = getColumnIndexOrThrow(_stmt, "chromecastId")
        val _columnIndexOfYandexSdkUrl: Int = getColumnIndexOrThrow(_stmt, "yandex_sdk_url")
        val _columnIndexOfUserMinutes: Int = getColumnIndexOrThrow(_stmt, "user_minutes")
        val _columnIndexOfDateActivateV: Int = getColumnIndexOrThrow(_stmt, "date_activate_v")
        val _columnIndexOfDateActivateM: Int = getColumnIndexOrThrow(_stmt, "date_activate_m")
        val _columnIndexOfDateActivateN: Int = getColumnIndexOrThrow(_stmt, "date_activate_n")
        val _columnIndexOfRumEventsUrl: Int = getColumnIndexOrThrow(_stmt, "lime_events_url")
        val _columnIndexOfStartCategoryId: Int = getColumnIndexOrThrow(_stmt, "start_category_id")
        val _columnIndexOfCriterionRotations: Int = getColumnIndexOrThrow(_stmt,
            "criterion_rotation")
        // Declared without a value so that each branch below assigns it exactly once: a built
        // object when a row exists, or null when there is none.
        val _result: ConfigData?
        if (_stmt.step()) {
          // A single step() reads only the first row. The constructor arguments are the fields
          // ConfigData takes at construction, and yandexSdkUrl is the only one of them that is
          // checked for NULL first.
          _result = ConfigData (
              hashSum = _stmt.getText(_columnIndexOfHashSum) ,
              regions = __converters().toRegionsData(_stmt.getText(_columnIndexOfRegions)) ,
              adsGlobal = __converters().toAdsGlobalData(_stmt.getText(_columnIndexOfAdsGlobal)) ,
              adsBeats = __converters().toAdsBeats(_stmt.getText(_columnIndexOfAdsBeats)) ,
              adsBeatGlobal = __converters().toAdsBeatGlobal(_stmt.getText(_columnIndexOfAdsBeatGlobal)) ,
              rateTimeout = _stmt.getLong(_columnIndexOfRateTimeout) ,
              vpaid = __converters().toVpaidData(_stmt.getText(_columnIndexOfVpaid)) ,
              shareText = _stmt.getText(_columnIndexOfShareText) ,
              adsChannelsDefaults = __converters().toAdsChannelsDefaults(_stmt.getText(_columnIndexOfAdsChannelsDefaults)) ,
              adsChannels = __converters().toAdsChannels(_stmt.getText(_columnIndexOfAdsChannels)) ,
              adsMidrollsPattern =
                  __converters().toMidrollPatternChannels(_stmt.getText(_columnIndexOfAdsMidrollsPattern))
                      ,
              adsParamsForReplace =
                  __converters().toAdsReplaceParam(_stmt.getText(_columnIndexOfAdsParamsForReplace)),
              getEpgCategory =
                  __converters().toEpgCategory(_stmt.getText(_columnIndexOfGetEpgCategory)) ,
              region = __converters().toRegionData(_stmt.getText(_columnIndexOfRegion)) ,
              valvoroRequestInterval = _stmt.getLong(_columnIndexOfValvoroRequestInterval) ,
              valvoroCacheTime = _stmt.getLong(_columnIndexOfValvoroCacheTime) ,
              chromecastId = _stmt.getText(_columnIndexOfChromecastId) ,
              yandexSdkUrl = if (_stmt.isNull(_columnIndexOfYandexSdkUrl)) null else
                  _stmt.getText(_columnIndexOfYandexSdkUrl)
              )
          // userMinutes through criterionRotations are not constructor parameters, so they are set
          // on the built object after construction. userMinutes is narrowed from the stored Long
          // back to Int.
          _result.userMinutes = _stmt.getLong(_columnIndexOfUserMinutes).toInt()
          _result.dateActivateV = _stmt.getLong(_columnIndexOfDateActivateV)
          _result.dateActivateM = _stmt.getLong(_columnIndexOfDateActivateM)
          _result.dateActivateN = _stmt.getLong(_columnIndexOfDateActivateN)
          // A NULL in lime_events_url becomes null, not an empty string, because getText is only
          // reached after isNull has been checked.
          if (_stmt.isNull(_columnIndexOfRumEventsUrl)) {
            _result.rumEventsUrl = null
          } else {
            _result.rumEventsUrl = _stmt.getText(_columnIndexOfRumEventsUrl)
          }
          if (_stmt.isNull(_columnIndexOfStartCategoryId)) {
            _result.startCategoryId = null
          } else {
            _result.startCategoryId = _stmt.getLong(_columnIndexOfStartCategoryId).toInt()
          }
          // criterionRotations is decoded from criterion_rotation with toCategory, the counterpart
          // of the fromCategory call used in bind.
          _result.criterionRotations =
              __converters().toCategory(_stmt.getText(_columnIndexOfCriterionRotations))
        } else {
          // This branch is taken when step() finds no row at all, for example right after delete()
          // has run.
          _result = null
        }
        _result
      } finally {
        // Runs after the result has been computed. The ConfigData built here does not depend on
        // the statement, so closing it does not affect the returned object.
        _stmt.close()
      }
    }
  }

  /**
   * Coroutine version that returns every row of config as a list. With two rows stored it emits
   * both; with none it emits an empty list, so collectors always get a value, unlike getConfig.
   */
  public override fun getConfigListFlow(): Flow<List<ConfigData>> {
    val _sql: String = "SELECT * FROM config"
    // createFlow re-runs the block each time config is invalidated while the Flow is being
    // collected. It passes inTransaction = false, and a collector receives the list built in the
    // loop below.
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHashSum: Int = getColumnIndexOrThrow(_stmt, "hashSum")
        val _columnIndexOfRegions: Int = getColumnIndexOrThrow(_stmt, "regions")
        val _columnIndexOfAdsGlobal: Int = getColumnIndexOrThrow(_stmt, "adsGlobal")
        val _columnIndexOfAdsBeats: Int = getColumnIndexOrThrow(_stmt, "adsBeats")
        val _columnIndexOfAdsBeatGlobal: Int = getColumnIndexOrThrow(_stmt, "adsBeatGlobal")
        val _columnIndexOfRateTimeout: Int = getColumnIndexOrThrow(_stmt, "rateTimeout")
        val _columnIndexOfVpaid: Int = getColumnIndexOrThrow(_stmt, "vpaid")
        val _columnIndexOfShareText: Int = getColumnIndexOrThrow(_stmt, "shareText")
        val _columnIndexOfAdsChannelsDefaults: Int = getColumnIndexOrThrow(_stmt,
            "adsChannelsDefaults")
        val _columnIndexOfAdsChannels: Int = getColumnIndexOrThrow(_stmt, "adsChannels")
        val _columnIndexOfAdsMidrollsPattern: Int = getColumnIndexOrThrow(_stmt,
            "adsMidrollsPattern")
        val _columnIndexOfAdsParamsForReplace: Int = getColumnIndexOrThrow(_stmt,
            "adsParamsForReplace")
        val _columnIndexOfGetEpgCategory: Int = getColumnIndexOrThrow(_stmt, "getEpgCategory")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfValvoroRequestInterval: Int = getColumnIndexOrThrow(_stmt,
            "valvoro_request_interval")
        val _columnIndexOfValvoroCacheTime: Int = getColumnIndexOrThrow(_stmt, "valvoro_cache_time")
        val _columnIndexOfChromecastId: Int = getColumnIndexOrThrow(_stmt, "chromecastId")
        val _columnIndexOfYandexSdkUrl: Int = getColumnIndexOrThrow(_stmt, "yandex_sdk_url")
        val _columnIndexOfUserMinutes: Int = getColumnIndexOrThrow(_stmt, "user_minutes")
        val _columnIndexOfDateActivateV: Int = getColumnIndexOrThrow(_stmt, "date_activate_v")
        val _columnIndexOfDateActivateM: Int = getColumnIndexOrThrow(_stmt, "date_activate_m")
        val _columnIndexOfDateActivateN: Int = getColumnIndexOrThrow(_stmt, "date_activate_n")
        val _columnIndexOfRumEventsUrl: Int = getColumnIndexOrThrow(_stmt, "lime_events_url")
        val _columnIndexOfStartCategoryId: Int = getColumnIndexOrThrow(_stmt, "start_category_id")
        val _columnIndexOfCriterionRotations: Int = getColumnIndexOrThrow(_stmt,
            "criterion_rotation")
        // The list starts empty and gains one ConfigData per row, so an empty table gives an empty
        // list and not null.
        val _result: MutableList<ConfigData> = mutableListOf()
        // Each call to step() moves to the next row and returns false once the rows are used up,
        // which ends the loop. The column indexes found above stay valid for every row.
        while (_stmt.step()) {
          val _item: ConfigData = ConfigData (
              hashSum = _stmt.getText(_columnIndexOfHashSum) ,
              regions = __converters().toRegionsData(_stmt.getText(_columnIndexOfRegions)) ,
              adsGlobal = __converters().toAdsGlobalData(_stmt.getText(_columnIndexOfAdsGlobal)) ,
              adsBeats = __converters().toAdsBeats(_stmt.getText(_columnIndexOfAdsBeats)) ,
              adsBeatGlobal = __converters().toAdsBeatGlobal(_stmt.getText(_columnIndexOfAdsBeatGlobal)) ,
              rateTimeout = _stmt.getLong(_columnIndexOfRateTimeout) ,
              vpaid = __converters().toVpaidData(_stmt.getText(_columnIndexOfVpaid)) ,
              shareText = _stmt.getText(_columnIndexOfShareText) ,
              adsChannelsDefaults = __converters().toAdsChannelsDefaults(_stmt.getText(_columnIndexOfAdsChannelsDefaults)) ,
              adsChannels = __converters().toAdsChannels(_stmt.getText(_columnIndexOfAdsChannels)) ,
              adsMidrollsPattern =
                  __converters().toMidrollPatternChannels(_stmt.getText(_columnIndexOfAdsMidrollsPattern))
                      ,
              adsParamsForReplace =
                  __converters().toAdsReplaceParam(_stmt.getText(_columnIndexOfAdsParamsForReplace)),
              getEpgCategory =
                  __converters().toEpgCategory(_stmt.getText(_columnIndexOfGetEpgCategory)) ,
              region = __converters().toRegionData(_stmt.getText(_columnIndexOfRegion)) ,
              valvoroRequestInterval = _stmt.getLong(_columnIndexOfValvoroRequestInterval) ,
              valvoroCacheTime = _stmt.getLong(_columnIndexOfValvoroCacheTime) ,
              chromecastId = _stmt.getText(_columnIndexOfChromecastId) ,
              yandexSdkUrl = if (_stmt.isNull(_columnIndexOfYandexSdkUrl)) null else
                  _stmt.getText(_columnIndexOfYandexSdkUrl)
              )
          // These are the same property assignments as in getConfig, applied to each row in turn.
          _item.userMinutes = _stmt.getLong(_columnIndexOfUserMinutes).toInt()
          _item.dateActivateV = _stmt.getLong(_columnIndexOfDateActivateV)
          _item.dateActivateM = _stmt.getLong(_columnIndexOfDateActivateM)
          _item.dateActivateN = _stmt.getLong(_columnIndexOfDateActivateN)
          if (_stmt.isNull(_columnIndexOfRumEventsUrl)) {
            _item.rumEventsUrl = null
          } else {
            _item.rumEventsUrl = _stmt.getText(_columnIndexOfRumEventsUrl)
          }
          if (_stmt.isNull(_columnIndexOfStartCategoryId)) {
            _item.startCategoryId = null
          } else {
            _item.startCategoryId = _stmt.getLong(_columnIndexOfStartCategoryId).toInt()
          }
          _item.criterionRotations =
              __converters().toCategory(_stmt.getText(_columnIndexOfCriterionRotations))
          // Rows are added in the order SQLite returns them. No sorting or removal of duplicates
          // is done here.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads exactly as getConfig does: the first row only, re-emitted after each change to config,
   * and no emission when the table is empty.
   */
  public override fun getConfigFlowable(): Flowable<ConfigData> {
    val _sql: String = "SELECT * FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHashSum: Int = getColumnIndexOrThrow(_stmt, "hashSum")
        val _columnIndexOfRegions: Int = getColumnIndexOrThrow(_stmt, "regions")
        val _columnIndexOfAdsGlobal: Int = getColumnIndexOrThrow(_stmt, "adsGlobal")
        val _columnIndexOfAdsBeats: Int = getColumnIndexOrThrow(_stmt, "adsBeats")
        val _columnIndexOfAdsBeatGlobal: Int = getColumnIndexOrThrow(_stmt, "adsBeatGlobal")
        val _columnIndexOfRateTimeout: Int = getColumnIndexOrThrow(_stmt, "rateTimeout")
        val _columnIndexOfVpaid: Int = getColumnIndexOrThrow(_stmt, "vpaid")
        val _columnIndexOfShareText: Int = getColumnIndexOrThrow(_stmt, "shareText")
        val _columnIndexOfAdsChannelsDefaults: Int = getColumnIndexOrThrow(_stmt,
            "adsChannelsDefaults")
        val _columnIndexOfAdsChannels: Int = getColumnIndexOrThrow(_stmt, "adsChannels")
        val _columnIndexOfAdsMidrollsPattern: Int = getColumnIndexOrThrow(_stmt,
            "adsMidrollsPattern")
        val _columnIndexOfAdsParamsForReplace: Int = getColumnIndexOrThrow(_stmt,
            "adsParamsForReplace")
        val _columnIndexOfGetEpgCategory: Int = getColumnIndexOrThrow(_stmt, "getEpgCategory")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfValvoroRequestInterval: Int = getColumnIndexOrThrow(_stmt,
            "valvoro_request_interval")
        val _columnIndexOfValvoroCacheTime: Int = getColumnIndexOrThrow(_stmt, "valvoro_cache_time")
        val _columnIndexOfChromecastId: Int = getColumnIndexOrThrow(_stmt, "chromecastId")
        val _columnIndexOfYandexSdkUrl: Int = getColumnIndexOrThrow(_stmt, "yandex_sdk_url")
        val _columnIndexOfUserMinutes: Int = getColumnIndexOrThrow(_stmt, "user_minutes")
        val _columnIndexOfDateActivateV: Int = getColumnIndexOrThrow(_stmt, "date_activate_v")
        val _columnIndexOfDateActivateM: Int = getColumnIndexOrThrow(_stmt, "date_activate_m")
        val _columnIndexOfDateActivateN: Int = getColumnIndexOrThrow(_stmt, "date_activate_n")
        val _columnIndexOfRumEventsUrl: Int = getColumnIndexOrThrow(_stmt, "lime_events_url")
        val _columnIndexOfStartCategoryId: Int = getColumnIndexOrThrow(_stmt, "start_category_id")
        val _columnIndexOfCriterionRotations: Int = getColumnIndexOrThrow(_stmt,
            "criterion_rotation")
        val _result: ConfigData?
        if (_stmt.step()) {
          // The row is rebuilt in the same way as in getConfig, with constructor fields first and
          // the mutable properties assigned afterwards.
          _result = ConfigData (
              hashSum = _stmt.getText(_columnIndexOfHashSum) ,
              regions = __converters().toRegionsData(_stmt.getText(_columnIndexOfRegions)) ,
              adsGlobal = __converters().toAdsGlobalData(_stmt.getText(_columnIndexOfAdsGlobal)) ,
              adsBeats = __converters().toAdsBeats(_stmt.getText(_columnIndexOfAdsBeats)) ,
              adsBeatGlobal = __converters().toAdsBeatGlobal(_stmt.getText(_columnIndexOfAdsBeatGlobal)) ,
              rateTimeout = _stmt.getLong(_columnIndexOfRateTimeout) ,
              vpaid = __converters().toVpaidData(_stmt.getText(_columnIndexOfVpaid)) ,
              shareText = _stmt.getText(_columnIndexOfShareText) ,
              adsChannelsDefaults = __converters().toAdsChannelsDefaults(_stmt.getText(_columnIndexOfAdsChannelsDefaults)) ,
              adsChannels = __converters().toAdsChannels(_stmt.getText(_columnIndexOfAdsChannels)) ,
              adsMidrollsPattern =
                  __converters().toMidrollPatternChannels(_stmt.getText(_columnIndexOfAdsMidrollsPattern))
                      ,
              adsParamsForReplace =
                  __converters().toAdsReplaceParam(_stmt.getText(_columnIndexOfAdsParamsForReplace)),
              getEpgCategory =
                  __converters().toEpgCategory(_stmt.getText(_columnIndexOfGetEpgCategory)) ,
              region = __converters().toRegionData(_stmt.getText(_columnIndexOfRegion)) ,
              valvoroRequestInterval = _stmt.getLong(_columnIndexOfValvoroRequestInterval) ,
              valvoroCacheTime = _stmt.getLong(_columnIndexOfValvoroCacheTime) ,
              chromecastId = _stmt.getText(_columnIndexOfChromecastId) ,
              yandexSdkUrl = if (_stmt.isNull(_columnIndexOfYandexSdkUrl)) null else
                  _stmt.getText(_columnIndexOfYandexSdkUrl)
              )
          _result.userMinutes = _stmt.getLong(_columnIndexOfUserMinutes).toInt()
          _result.dateActivateV = _stmt.getLong(_columnIndexOfDateActivateV)
          _result.dateActivateM = _stmt.getLong(_columnIndexOfDateActivateM)
          _result.dateActivateN = _stmt.getLong(_columnIndexOfDateActivateN)
          if (_stmt.isNull(_columnIndexOfRumEventsUrl)) {
            _result.rumEventsUrl = null
          } else {
            _result.rumEventsUrl = _stmt.getText(_columnIndexOfRumEventsUrl)
          }
          if (_stmt.isNull(_columnIndexOfStartCategoryId)) {
            _result.startCategoryId = null
          } else {
            _result.startCategoryId = _stmt.getLong(_columnIndexOfStartCategoryId).toInt()
          }
          _result.criterionRotations =
              __converters().toCategory(_stmt.getText(_columnIndexOfCriterionRotations))
        } else {
          // There are no rows, so the block yields null and the Flowable skips this invalidation.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rx version of getConfigListFlow. Because an empty list is a real value, subscribers get an
   * emission even when config has no rows.
   */
  public override fun getConfigFlowableAsList(): Flowable<List<ConfigData>> {
    val _sql: String = "SELECT * FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHashSum: Int = getColumnIndexOrThrow(_stmt, "hashSum")
        val _columnIndexOfRegions: Int = getColumnIndexOrThrow(_stmt, "regions")
        val _columnIndexOfAdsGlobal: Int = getColumnIndexOrThrow(_stmt, "adsGlobal")
        val _columnIndexOfAdsBeats: Int = getColumnIndexOrThrow(_stmt, "adsBeats")
        val _columnIndexOfAdsBeatGlobal: Int = getColumnIndexOrThrow(_stmt, "adsBeatGlobal")
        val _columnIndexOfRateTimeout: Int = getColumnIndexOrThrow(_stmt, "rateTimeout")
        val _columnIndexOfVpaid: Int = getColumnIndexOrThrow(_stmt, "vpaid")
        val _columnIndexOfShareText: Int = getColumnIndexOrThrow(_stmt, "shareText")
        val _columnIndexOfAdsChannelsDefaults: Int = getColumnIndexOrThrow(_stmt,
            "adsChannelsDefaults")
        val _columnIndexOfAdsChannels: Int = getColumnIndexOrThrow(_stmt, "adsChannels")
        val _columnIndexOfAdsMidrollsPattern: Int = getColumnIndexOrThrow(_stmt,
            "adsMidrollsPattern")
        val _columnIndexOfAdsParamsForReplace: Int = getColumnIndexOrThrow(_stmt,
            "adsParamsForReplace")
        val _columnIndexOfGetEpgCategory: Int = getColumnIndexOrThrow(_stmt, "getEpgCategory")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfValvoroRequestInterval: Int = getColumnIndexOrThrow(_stmt,
            "valvoro_request_interval")
        val _columnIndexOfValvoroCacheTime: Int = getColumnIndexOrThrow(_stmt, "valvoro_cache_time")
        val _columnIndexOfChromecastId: Int = getColumnIndexOrThrow(_stmt, "chromecastId")
        val _columnIndexOfYandexSdkUrl: Int = getColumnIndexOrThrow(_stmt, "yandex_sdk_url")
        val _columnIndexOfUserMinutes: Int = getColumnIndexOrThrow(_stmt, "user_minutes")
        val _columnIndexOfDateActivateV: Int = getColumnIndexOrThrow(_stmt, "date_activate_v")
        val _columnIndexOfDateActivateM: Int = getColumnIndexOrThrow(_stmt, "date_activate_m")
        val _columnIndexOfDateActivateN: Int = getColumnIndexOrThrow(_stmt, "date_activate_n")
        val _columnIndexOfRumEventsUrl: Int = getColumnIndexOrThrow(_stmt, "lime_events_url")
        val _columnIndexOfStartCategoryId: Int = getColumnIndexOrThrow(_stmt, "start_category_id")
        val _columnIndexOfCriterionRotations: Int = getColumnIndexOrThrow(_stmt,
            "criterion_rotation")
        // This is filled in the same way as in getConfigListFlow, one ConfigData per row.
        val _result: MutableList<ConfigData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ConfigData = ConfigData (
              hashSum = _stmt.getText(_columnIndexOfHashSum) ,
              regions = __converters().toRegionsData(_stmt.getText(_columnIndexOfRegions)) ,
              adsGlobal = __converters().toAdsGlobalData(_stmt.getText(_columnIndexOfAdsGlobal)) ,
              adsBeats = __converters().toAdsBeats(_stmt.getText(_columnIndexOfAdsBeats)) ,
              adsBeatGlobal = __converters().toAdsBeatGlobal(_stmt.getText(_columnIndexOfAdsBeatGlobal)) ,
              rateTimeout = _stmt.getLong(_columnIndexOfRateTimeout) ,
              vpaid = __converters().toVpaidData(_stmt.getText(_columnIndexOfVpaid)) ,
              shareText = _stmt.getText(_columnIndexOfShareText) ,
              adsChannelsDefaults = __converters().toAdsChannelsDefaults(_stmt.getText(_columnIndexOfAdsChannelsDefaults)) ,
              adsChannels = __converters().toAdsChannels(_stmt.getText(_columnIndexOfAdsChannels)) ,
              adsMidrollsPattern =
                  __converters().toMidrollPatternChannels(_stmt.getText(_columnIndexOfAdsMidrollsPattern))
                      ,
              adsParamsForReplace =
                  __converters().toAdsReplaceParam(_stmt.getText(_columnIndexOfAdsParamsForReplace)),
              getEpgCategory =
                  __converters().toEpgCategory(_stmt.getText(_columnIndexOfGetEpgCategory)) ,
              region = __converters().toRegionData(_stmt.getText(_columnIndexOfRegion)) ,
              valvoroRequestInterval = _stmt.getLong(_columnIndexOfValvoroRequestInterval) ,
              valvoroCacheTime = _stmt.getLong(_columnIndexOfValvoroCacheTime) ,
              chromecastId = _stmt.getText(_columnIndexOfChromecastId) ,
              yandexSdkUrl = if (_stmt.isNull(_columnIndexOfYandexSdkUrl)) null else
                  _stmt.getText(_columnIndexOfYandexSdkUrl)
              )
          _item.userMinutes = _stmt.getLong(_columnIndexOfUserMinutes).toInt()
          _item.dateActivateV = _stmt.getLong(_columnIndexOfDateActivateV)
          _item.dateActivateM = _stmt.getLong(_columnIndexOfDateActivateM)
          _item.dateActivateN = _stmt.getLong(_columnIndexOfDateActivateN)
          if (_stmt.isNull(_columnIndexOfRumEventsUrl)) {
            _item.rumEventsUrl = null
          } else {
            _item.rumEventsUrl = _stmt.getText(_columnIndexOfRumEventsUrl)
          }
          if (_stmt.isNull(_columnIndexOfStartCategoryId)) {
            _item.startCategoryId = null
          } else {
            _item.startCategoryId = _stmt.getLong(_columnIndexOfStartCategoryId).toInt()
          }
          _item.criterionRotations =
              __converters().toCategory(_stmt.getText(_columnIndexOfCriterionRotations))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads only the adsChannelsDefaults column of the first row and decodes it with
   * toAdsChannelsDefaults. It emits again after each change to config.
   */
  public override fun getDefaultChannelsPattern(): Flowable<AdsChannelsDefaultsData> {
    // A single column is selected, so it is at position 0 and no lookup by name is needed.
    val _sql: String = "SELECT adsChannelsDefaults FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: AdsChannelsDefaultsData?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          // The converter only ever receives non-null text. A NULL column, like an empty table,
          // produces null, which the Flowable does not emit.
          _result = if (_tmp == null) {
            null
          } else {
            __converters().toAdsChannelsDefaults(_tmp)
          }
        } else {
          // There is no row in config, so the result is null, the same outcome as a NULL column.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits valvoro_request_interval from the first row after each change to config. When the table
   * is empty or the value is NULL the block returns null and nothing is emitted.
   */
  public override fun getValvoroIntervalRequestInterval(): Flowable<Long> {
    val _sql: String = "SELECT valvoro_request_interval FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          // isNull is checked first because getLong would read a NULL as 0, and that would make a
          // missing value look like a real interval of 0.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          // An empty table also gives null, so subscribers cannot tell an empty table from a NULL
          // column.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as getValvoroIntervalRequestInterval, but reads the column valvoro_cache_time.
   */
  public override fun getValvoroCacheTime(): Flowable<Long> {
    val _sql: String = "SELECT valvoro_cache_time FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns yandex_sdk_url from the first row as LiveData. Unlike the Flowables, LiveData can hold
   * null, so both an empty table and a NULL column are delivered as null.
   */
  public override fun getYandexSdkUrl(): LiveData<String?> {
    val _sql: String = "SELECT yandex_sdk_url FROM config"
    // createLiveData watches config and takes inTransaction = false. The compute block runs again
    // after each invalidation while the LiveData has active observers.
    return __db.invalidationTracker.createLiveData(arrayOf("config"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          // There is no row, so observers receive null rather than no update.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads user_minutes for every row only once and does not watch for later changes.
   */
  public override fun getUserMinutes(): Single<List<Int>> {
    val _sql: String = "SELECT user_minutes FROM config"
    // createSingle is called with isReadOnly = true and inTransaction = false. The query runs on
    // each subscription and the Single succeeds with the list.
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // An empty table gives an empty list, so the Single succeeds instead of failing for lack
        // of a result.
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) {
          val _item: Int
          // Each stored value is narrowed back to Int with toInt(). For example, a row with
          // user_minutes = 45 adds 45 to the list.
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable version of getUserMinutes. It emits the full list of user_minutes, one entry per
   * row, again after each change to config, including an empty list when there are no rows.
   */
  public override fun getUserMinutesFlowable(): Flowable<List<Int>> {
    val _sql: String = "SELECT user_minutes FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) {
          val _item: Int
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads user_minutes from the first row but keeps it as a Long with no toInt() narrowing. The
   * Flow emits null when the table is empty or the value is NULL.
   */
  public override fun getTimeDiff(): Flow<Long?> {
    val _sql: String = "SELECT user_minutes FROM config"
    // createFlow can emit null values, so unlike the Flowable readers every invalidation reaches
    // collectors, even when there is no row.
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one String per row holding the stored getEpgCategory text exactly as it is in the
   * column. toEpgCategory is not applied here, unlike in the full-row reads.
   */
  public override fun getEpgCategoryFlowable(): Flowable<List<String>> {
    val _sql: String = "SELECT getEpgCategory FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // getText is called without an isNull check, so each row is expected to hold text in
          // getEpgCategory.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits date_activate_v from the first row as a nullable Long, with null for an empty table or a
   * NULL value. It emits again after each change to config.
   */
  public override fun getDateActivateV(): Flow<Long?> {
    val _sql: String = "SELECT date_activate_v FROM config"
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as getDateActivateV, but reads the column date_activate_m.
   */
  public override fun getDateActivateM(): Flow<Long?> {
    val _sql: String = "SELECT date_activate_m FROM config"
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads date_activate_n as a Flowable. As in the other Flowable readers, a null result from an
   * empty table or a NULL column is not emitted.
   */
  public override fun getNskActivate(): Flowable<Long> {
    val _sql: String = "SELECT date_activate_n FROM config"
    return RxRoom.createFlowable(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the column lime_events_url, the one that the insert fills from rumEventsUrl. The Flow
   * emits null when the table is empty or the column is NULL.
   */
  public override fun getLiveEventsUrl(): Flow<String?> {
    val _sql: String = "SELECT lime_events_url FROM config"
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: String?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads start_category_id from one row a single time, without observing the table. LIMIT 1 lets
   * SQLite stop after the first row.
   */
  public override fun getStartCategoryId(): Maybe<Int> {
    val _sql: String = "SELECT start_category_id FROM config LIMIT 1"
    // createMaybe is called with isReadOnly = true and inTransaction = false. A null result
    // completes the Maybe empty instead of emitting a value, so both an empty table and a NULL
    // column end without an item.
    return RxRoom.createMaybe(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            // The stored integer is narrowed to Int. For example, a stored 3 becomes 3.
            _result = _stmt.getLong(0).toInt()
          }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row from config. It runs as a write in a transaction on each subscription and
   * then invalidates config, so getConfig and the other single-row Flowables stop emitting until
   * the next insert, while the list readers emit an empty list.
   */
  public override fun delete(): Completable {
    val _sql: String = "DELETE FROM config"
    return RxRoom.createCompletable(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE returns no rows, so one step() executes the whole statement. Its return value
        // carries nothing useful and is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every converter call goes through this method, which reads the lazy value, so the first call
   * triggers the getTypeConverter lookup and checkNotNull.
   */
  private fun __converters(): Converters = __converters.value

  /**
   * Lists the converter classes that the database must be supplied with. Room uses this list to
   * check that a Converters instance was provided.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = listOf(Converters::class)
  }
}
