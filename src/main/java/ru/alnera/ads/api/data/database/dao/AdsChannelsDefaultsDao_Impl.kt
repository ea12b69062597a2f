/*
 * Stores and loads one table of channel ad defaults through Room's blocking connection API. Writes
 * go through a single insert adapter that binds entity fields by position to an INSERT OR REPLACE
 * statement. Reads map result columns by name back into the entity. Booleans are written as 0 or
 * 1, and the two integer lists are turned into text by the shared list converter in both
 * directions. Every write runs in a transaction; reads run read-only without one.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

import ru.alnera.ads.api.data.database.IntListConverter
import ru.alnera.ads.api.data.models.entities.AdsChannelsDefaultsEntity

/**
 * Implements the DAO interface over the given database; each method blocks the calling thread
 * until its SQL finishes.
 */
@Suppress("CAST")
public class AdsChannelsDefaultsDao_Impl(
  __db: RoomDatabase,
) : AdsChannelsDefaultsDao {
  /**
   * Database handle that every performBlocking call in this class goes through.
   */
  private val __db: RoomDatabase

  /**
   * Adapter built once in init and reused by insert, so the SQL text and binding logic live in one
   * place.
   */
  private val __insertAdapterOfAdsChannelsDefaultsEntity:
      EntityInsertAdapter<AdsChannelsDefaultsEntity>

  /**
   * One converter instance is used by both bind and getAdsChannelsDefaults, so lists are written
   * and read with the same text format.
   */
  private val __intListConverter: IntListConverter = IntListConverter()
  init {
    this.__db = __db
    this.__insertAdapterOfAdsChannelsDefaultsEntity = object :
        EntityInsertAdapter<AdsChannelsDefaultsEntity>() {
      // The column order here sets the placeholder numbers used in bind: the first placeholder is
      // id and the twenty-seventh is max_preroll_length_ms. Adding or moving a column means
      // renumbering bind to match. On a uniqueness conflict SQLite deletes the old row and inserts
      // this one instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ads_channels_defaults` (`id`,`allow_first_start`,`ads_count`,`allow_not_target_ads`,`type_finish`,`type_start`,`beat_before_start`,`confirm_go_to_site`,`return_to_channel_if_noads`,`show_button_and_text`,`show_interstitial_target`,`ads_lg_type`,`ads_amount_pre`,`ads_sequence_pre`,`request_valvoro_pre`,`request_valvoro_mid`,`ads_wait_type`,`exit_fs_enabled`,`pause_roll_enabled`,`post_roll_enabled`,`mid_to_end_scte`,`ads_sdk_list`,`is_send_to_monitoring`,`video_ad_timeout_mill`,`slot_number_to_start_interstitial`,`slot_number_to_start_instream`,`max_preroll_length_ms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every field by 1-based position, following the column list in createQuery.
      protected override fun bind(statement: SQLiteStatement, entity: AdsChannelsDefaultsEntity) {
        statement.bindLong(1, entity.id)
        // SQLite has no boolean type, so flags are stored as integers: true binds 1 and false
        // binds 0.
        val _tmp: Int = if (entity.allowFirstStart) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindLong(3, entity.adsCount.toLong())
        val _tmp_1: Int = if (entity.allowNotTargetAds) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
        statement.bindLong(5, entity.typeFinish)
        statement.bindLong(6, entity.typeStart)
        val _tmp_2: Int = if (entity.beatBeforeStart) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.confirmGoToSite) 1 else 0
        statement.bindLong(8, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.returnToChannelIfNoads) 1 else 0
        statement.bindLong(9, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.showButtonAndText) 1 else 0
        statement.bindLong(10, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.showInterstitialTarget) 1 else 0
        statement.bindLong(11, _tmp_6.toLong())
        statement.bindLong(12, entity.adsLgType.toLong())
        statement.bindLong(13, entity.adsAmountPre.toLong())
        // The list column is stored as text made by the converter; getAdsChannelsDefaults reverses
        // it with toList.
        val _tmp_7: String = __intListConverter.fromList(entity.adsSequencePre)
        statement.bindText(14, _tmp_7)
        statement.bindText(15, entity.requestValvoroPre)
        statement.bindText(16, entity.requestValvoroMid)
        statement.bindLong(17, entity.adsWaitType.toLong())
        val _tmp_8: Int = if (entity.exitFsEnabled) 1 else 0
        statement.bindLong(18, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.pauseRollEnabled) 1 else 0
        statement.bindLong(19, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.postRollEnabled) 1 else 0
        statement.bindLong(20, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.midToEndScte) 1 else 0
        statement.bindLong(21, _tmp_11.toLong())
        val _tmp_12: String = __intListConverter.fromList(entity.adsSdkList)
        statement.bindText(22, _tmp_12)
        val _tmp_13: Int = if (entity.isSendToMonitoring) 1 else 0
        statement.bindLong(23, _tmp_13.toLong())
        statement.bindLong(24, entity.videoAdTimeoutMill.toLong())
        statement.bindLong(25, entity.slotNumberToStartInterstitialAd.toLong())
        statement.bindLong(26, entity.slotNumberToStartInstreamAd.toLong())
        // The only nullable field: a null value is written as SQL NULL rather than a number, and
        // getAdsChannelsDefaults checks isNull before reading it.
        val _tmpMaxPrerollLengthMs: Long? = entity.maxPrerollLengthMs
        if (_tmpMaxPrerollLengthMs == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpMaxPrerollLengthMs)
        }
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so a failed bind or step leaves
   * the table unchanged.
   */
  public override fun insert(adsChannelsDefaultsEntity: AdsChannelsDefaultsEntity): Unit =
      performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAdsChannelsDefaultsEntity.insert(_connection, adsChannelsDefaultsEntity)
  }

  /**
   * The connection passed to the lambda is not used; the inherited default body does the work,
   * inside the write transaction opened here.
   */
  public override fun replace(adsChannelsDefaultsEntity: AdsChannelsDefaultsEntity): Unit =
      performBlocking(__db, false, true) { _ ->
    super@AdsChannelsDefaultsDao_Impl.replace(adsChannelsDefaultsEntity)
  }

  /**
   * Deletes all rows, with no WHERE clause; afterwards both getters return null until something is
   * inserted again.
   */
  public override fun clear(): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ads_channels_defaults"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Returns the first row as an entity, or null when the table is empty; any further rows are
   * ignored.
   */
  public override fun getAdsChannelsDefaults(): AdsChannelsDefaultsEntity? {
    val _sql: String = "SELECT * FROM ads_channels_defaults"
    return performBlocking(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        // Columns are looked up by name, so their order in SELECT * does not matter, but a missing
        // column throws before any row is read.
        val _columnIndexOfAllowFirstStart: Int = getColumnIndexOrThrow(_stmt, "allow_first_start")
        val _columnIndexOfAdsCount: Int = getColumnIndexOrThrow(_stmt, "ads_count")
        val _columnIndexOfAllowNotTargetAds: Int = getColumnIndexOrThrow(_stmt, "allow_not_target_ads")
        val _columnIndexOfTypeFinish: Int = getColumnIndexOrThrow(_stmt, "type_finish")
        val _columnIndexOfTypeStart: Int = getColumnIndexOrThrow(_stmt, "type_start")
        val _columnIndexOfBeatBeforeStart: Int = getColumnIndexOrThrow(_stmt, "beat_before_start")
        val _columnIndexOfConfirmGoToSite: Int = getColumnIndexOrThrow(_stmt, "confirm_go_to_site")
        val _columnIndexOfReturnToChannelIfNoads: Int = getColumnIndexOrThrow(_stmt, "return_to_channel_if_noads")
        val _columnIndexOfShowButtonAndText: Int = getColumnIndexOrThrow(_stmt, "show_button_and_text")
        val _columnIndexOfShowInterstitialTarget: Int = getColumnIndexOrThrow(_stmt, "show_interstitial_target")
        val _columnIndexOfAdsLgType: Int = getColumnIndexOrThrow(_stmt, "ads_lg_type")
        val _columnIndexOfAdsAmountPre: Int = getColumnIndexOrThrow(_stmt, "ads_amount_pre")
        val _columnIndexOfAdsSequencePre: Int = getColumnIndexOrThrow(_stmt, "ads_sequence_pre")
        val _columnIndexOfRequestValvoroPre: Int = getColumnIndexOrThrow(_stmt, "request_valvoro_pre")
        val _columnIndexOfRequestValvoroMid: Int = getColumnIndexOrThrow(_stmt, "request_valvoro_mid")
        val _columnIndexOfAdsWaitType: Int = getColumnIndexOrThrow(_stmt, "ads_wait_type")
        val _columnIndexOfExitFsEnabled: Int = getColumnIndexOrThrow(_stmt, "exit_fs_enabled")
        val _columnIndexOfPauseRollEnabled: Int = getColumnIndexOrThrow(_stmt, "pause_roll_enabled")
        val _columnIndexOfPostRollEnabled: Int = getColumnIndexOrThrow(_stmt, "post_roll_enabled")
        val _columnIndexOfMidToEndScte: Int = getColumnIndexOrThrow(_stmt, "mid_to_end_scte")
        val _columnIndexOfAdsSdkList: Int = getColumnIndexOrThrow(_stmt, "ads_sdk_list")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _columnIndexOfVideoAdTimeoutMill: Int = getColumnIndexOrThrow(_stmt, "video_ad_timeout_mill")
        val _columnIndexOfSlotNumberToStartInterstitialAd: Int = getColumnIndexOrThrow(_stmt, "slot_number_to_start_interstitial")
        val _columnIndexOfSlotNumberToStartInstreamAd: Int = getColumnIndexOrThrow(_stmt, "slot_number_to_start_instream")
        val _columnIndexOfMaxPrerollLengthMs: Int = getColumnIndexOrThrow(_stmt, "max_preroll_length_ms")
        // Only one step is taken, so just the first row returned by SQLite is mapped.
        val _result: AdsChannelsDefaultsEntity?
        if (_stmt.step()) {
          // Integer columns are read as Long; fields declared Int are narrowed with toInt, which
          // keeps only the low 32 bits, so 4294967297 stored in the database would come back as 1.
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAllowFirstStart: Boolean
          val _tmp: Int
          // Any nonzero stored value reads back as true, so a row holding 2 still gives true, not
          // only 1.
          _tmp = _stmt.getLong(_columnIndexOfAllowFirstStart).toInt()
          _tmpAllowFirstStart = _tmp != 0
          val _tmpAdsCount: Int
          _tmpAdsCount = _stmt.getLong(_columnIndexOfAdsCount).toInt()
          val _tmpAllowNotTargetAds: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowNotTargetAds).toInt()
          _tmpAllowNotTargetAds = _tmp_1 != 0
          val _tmpTypeFinish: Long
          _tmpTypeFinish = _stmt.getLong(_columnIndexOfTypeFinish)
          val _tmpTypeStart: Long
          _tmpTypeStart = _stmt.getLong(_columnIndexOfTypeStart)
          val _tmpBeatBeforeStart: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfBeatBeforeStart).toInt()
          _tmpBeatBeforeStart = _tmp_2 != 0
          val _tmpConfirmGoToSite: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfConfirmGoToSite).toInt()
          _tmpConfirmGoToSite = _tmp_3 != 0
          val _tmpReturnToChannelIfNoads: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfReturnToChannelIfNoads).toInt()
          _tmpReturnToChannelIfNoads = _tmp_4 != 0
          val _tmpShowButtonAndText: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfShowButtonAndText).toInt()
          _tmpShowButtonAndText = _tmp_5 != 0
          val _tmpShowInterstitialTarget: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfShowInterstitialTarget).toInt()
          _tmpShowInterstitialTarget = _tmp_6 != 0
          val _tmpAdsLgType: Int
          _tmpAdsLgType = _stmt.getLong(_columnIndexOfAdsLgType).toInt()
          val _tmpAdsAmountPre: Int
          _tmpAdsAmountPre = _stmt.getLong(_columnIndexOfAdsAmountPre).toInt()
          val _tmpAdsSequencePre: List<Int>
          val _tmp_7: String
          // Turns the stored text back into a list of ints, undoing what bind wrote with fromList.
          _tmp_7 = _stmt.getText(_columnIndexOfAdsSequencePre)
          _tmpAdsSequencePre = __intListConverter.toList(_tmp_7)
          val _tmpRequestValvoroPre: String
          _tmpRequestValvoroPre = _stmt.getText(_columnIndexOfRequestValvoroPre)
          val _tmpRequestValvoroMid: String
          _tmpRequestValvoroMid = _stmt.getText(_columnIndexOfRequestValvoroMid)
          val _tmpAdsWaitType: Int
          _tmpAdsWaitType = _stmt.getLong(_columnIndexOfAdsWaitType).toInt()
          val _tmpExitFsEnabled: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfExitFsEnabled).toInt()
          _tmpExitFsEnabled = _tmp_9 != 0
          val _tmpPauseRollEnabled: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfPauseRollEnabled).toInt()
          _tmpPauseRollEnabled = _tmp_10 != 0
          val _tmpPostRollEnabled: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfPostRollEnabled).toInt()
          _tmpPostRollEnabled = _tmp_11 != 0
          val _tmpMidToEndScte: Boolean
          val _tmp_12: Int
          _tmp_12 = _stmt.getLong(_columnIndexOfMidToEndScte).toInt()
          _tmpMidToEndScte = _tmp_12 != 0
          val _tmpAdsSdkList: List<Int>
          val _tmp_13: String
          _tmp_13 = _stmt.getText(_columnIndexOfAdsSdkList)
          _tmpAdsSdkList = __intListConverter.toList(_tmp_13)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_15: Int
          _tmp_15 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_15 != 0
          val _tmpVideoAdTimeoutMill: Int
          _tmpVideoAdTimeoutMill = _stmt.getLong(_columnIndexOfVideoAdTimeoutMill).toInt()
          val _tmpSlotNumberToStartInterstitialAd: Int
          _tmpSlotNumberToStartInterstitialAd = _stmt.getLong(_columnIndexOfSlotNumberToStartInterstitialAd).toInt()
          val _tmpSlotNumberToStartInstreamAd: Int
          _tmpSlotNumberToStartInstreamAd = _stmt.getLong(_columnIndexOfSlotNumberToStartInstreamAd).toInt()
          // The one column checked for NULL before reading, matching bind, which writes NULL when
          // maxPrerollLengthMs is null.
          val _tmpMaxPrerollLengthMs: Long?
          if (_stmt.isNull(_columnIndexOfMaxPrerollLengthMs)) {
            _tmpMaxPrerollLengthMs = null
          } else {
            _tmpMaxPrerollLengthMs = _stmt.getLong(_columnIndexOfMaxPrerollLengthMs)
          }
          // Fields are passed by name, so the order of arguments does not depend on the column
          // order.
          _result = AdsChannelsDefaultsEntity(
            id = _tmpId,
            allowFirstStart = _tmpAllowFirstStart,
            adsCount = _tmpAdsCount,
            allowNotTargetAds = _tmpAllowNotTargetAds,
            typeFinish = _tmpTypeFinish,
            typeStart = _tmpTypeStart,
            beatBeforeStart = _tmpBeatBeforeStart,
            confirmGoToSite = _tmpConfirmGoToSite,
            returnToChannelIfNoads = _tmpReturnToChannelIfNoads,
            showButtonAndText = _tmpShowButtonAndText,
            showInterstitialTarget = _tmpShowInterstitialTarget,
            adsLgType = _tmpAdsLgType,
            adsAmountPre = _tmpAdsAmountPre,
            adsSequencePre = _tmpAdsSequencePre,
            requestValvoroPre = _tmpRequestValvoroPre,
            requestValvoroMid = _tmpRequestValvoroMid,
            adsWaitType = _tmpAdsWaitType,
            exitFsEnabled = _tmpExitFsEnabled,
            pauseRollEnabled = _tmpPauseRollEnabled,
            postRollEnabled = _tmpPostRollEnabled,
            midToEndScte = _tmpMidToEndScte,
            adsSdkList = _tmpAdsSdkList,
            isSendToMonitoring = _tmpIsSendToMonitoring,
            videoAdTimeoutMill = _tmpVideoAdTimeoutMill,
            slotNumberToStartInterstitialAd = _tmpSlotNumberToStartInterstitialAd,
            slotNumberToStartInstreamAd = _tmpSlotNumberToStartInstreamAd,
            maxPrerollLengthMs = _tmpMaxPrerollLengthMs,
          )
        } else {
          // No row was found, because the table is empty.
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Returns the raw stored text of ads_sequence_pre from the first row, without running it through
   * the converter; it gives null both when the table is empty and when that column holds NULL.
   */
  public override fun getDefaultAdsChannelPattern(): String? {
    val _sql: String = "SELECT ads_sequence_pre FROM ads_channels_defaults"
    return performBlocking(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _result: String?
        if (_stmt.step()) {
          // Only one column is selected, so index 0 is that column.
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so no converter classes are reported as required by this DAO.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
