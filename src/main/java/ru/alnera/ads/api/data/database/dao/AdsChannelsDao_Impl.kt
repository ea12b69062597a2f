/*
 * Stores per-channel ad settings in `ads_channels` and reads them back by key. Writes bind every
 * field of AdsChannelsEntity into one INSERT OR REPLACE statement, converting booleans to 1 or 0
 * and the two integer lists to text through the shared IntListConverter. Reads reverse the same
 * conversions, so the write and read paths must agree on converter and column set. Lookups bind
 * the Int argument against the `key` column and return null when no row matches. Every call runs
 * synchronously via performBlocking, and writes and replace run inside a transaction.
 */
package ru.alnera.ads.api.data.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import ru.alnera.ads.api.data.database.IntListConverter
import ru.alnera.ads.api.data.models.entities.AdsChannelsEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AdsChannelsDao_Impl(
  __db: RoomDatabase,
) : AdsChannelsDao {
  private val __db: RoomDatabase

  /**
   * Reused by insert for every entity in the list, so one prepared statement serves the whole
   * batch.
   */
  private val __insertAdapterOfAdsChannelsEntity: EntityInsertAdapter<AdsChannelsEntity>

  /**
   * One instance serves both bind and read, so a list written with fromList is read back with the
   * matching toList.
   */
  private val __intListConverter: IntListConverter = IntListConverter()
  init {
    this.__db = __db
    this.__insertAdapterOfAdsChannelsEntity = object : EntityInsertAdapter<AdsChannelsEntity>() {
      // Nineteen columns and nineteen placeholders; the binds below must cover each index from 1
      // to 19 in this order, or values land in the wrong column.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ads_channels` (`key`,`allow_first_start`,`ads_count`,`allow_not_target_ads`,`show_button_and_text`,`show_interstitial_target`,`ads_lg_type`,`ads_amount_pre`,`ads_sequence_pre`,`ads_wait_type`,`exit_fs_enabled`,`pause_roll_enabled`,`post_roll_enabled`,`ads_sdk_list`,`is_send_to_monitoring`,`video_ad_timeout_mill`,`slot_number_to_start_interstitial`,`slot_number_to_start_instream`,`max_preroll_length_ms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AdsChannelsEntity) {
        statement.bindText(1, entity.key)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read path treats
        // any nonzero value as true.
        val _tmp: Int = if (entity.allowFirstStart) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindLong(3, entity.adsCount.toLong())
        val _tmp_1: Int = if (entity.allowNotTargetAds) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.showButtonAndText) 1 else 0
        statement.bindLong(5, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.showInterstitialTarget) 1 else 0
        statement.bindLong(6, _tmp_3.toLong())
        statement.bindLong(7, entity.adsLgType.toLong())
        statement.bindLong(8, entity.adsAmountPre.toLong())
        // The list is stored as a single text value produced by the converter; column 14 is
        // handled the same way.
        val _tmp_4: String = __intListConverter.fromList(entity.adsSequencePre)
        statement.bindText(9, _tmp_4)
        statement.bindLong(10, entity.adsWaitType.toLong())
        val _tmp_5: Int = if (entity.exitFsEnabled) 1 else 0
        statement.bindLong(11, _tmp_5.toLong())
        val _tmp_6: Int = if (entity.pauseRollEnabled) 1 else 0
        statement.bindLong(12, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.postRollEnabled) 1 else 0
        statement.bindLong(13, _tmp_7.toLong())
        val _tmp_8: String = __intListConverter.fromList(entity.adsSdkList)
        statement.bindText(14, _tmp_8)
        val _tmp_9: Int = if (entity.isSendToMonitoring) 1 else 0
        statement.bindLong(15, _tmp_9.toLong())
        statement.bindLong(16, entity.videoAdTimeoutMill.toLong())
        statement.bindLong(17, entity.slotNumberToStartInterstitialAd.toLong())
        statement.bindLong(18, entity.slotNumberToStartInstreamAd.toLong())
        // This is the only nullable column, so null is written as SQL NULL rather than being
        // coerced to a number.
        val _tmpMaxPrerollLengthMs: Long? = entity.maxPrerollLengthMs
        if (_tmpMaxPrerollLengthMs == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpMaxPrerollLengthMs)
        }
      }
    }
  }

  /**
   * Calls the interface's default replace inside one write transaction, so the steps it performs
   * either all commit or all roll back.
   */
  override fun replace(adsChannelsEntity: List<AdsChannelsEntity>): Unit = performBlocking(__db, false, true) { _ ->
    super@AdsChannelsDao_Impl.replace(adsChannelsEntity)
  }

  /**
   * The adapter loops over the list inside the same transaction; an empty list writes nothing, and
   * rows sharing a key end with the last one's values.
   */
  override fun insert(adsChannelsEntity: List<AdsChannelsEntity>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfAdsChannelsEntity.insert(_connection, adsChannelsEntity)
  }

  /**
   * Maps the first matching row into a full entity, or returns null if none matches.
   */
  public override fun getAdsChannels(adsLgType: Int): AdsChannelsEntity? {
    val _sql: String = "SELECT * FROM ads_channels WHERE ads_channels.`key` = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Int parameter is bound as an integer to the single placeholder, which compares
        // against the `key` column.
        _stmt.bindLong(_argIndex, adsLgType.toLong())
        // Indices are looked up by column name before stepping, so `SELECT *` column order does
        // not matter; a missing column throws instead of reading the wrong cell.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfAllowFirstStart: Int = getColumnIndexOrThrow(_stmt, "allow_first_start")
        val _columnIndexOfAdsCount: Int = getColumnIndexOrThrow(_stmt, "ads_count")
        val _columnIndexOfAllowNotTargetAds: Int = getColumnIndexOrThrow(_stmt, "allow_not_target_ads")
        val _columnIndexOfShowButtonAndText: Int = getColumnIndexOrThrow(_stmt, "show_button_and_text")
        val _columnIndexOfShowInterstitialTarget: Int = getColumnIndexOrThrow(_stmt, "show_interstitial_target")
        val _columnIndexOfAdsLgType: Int = getColumnIndexOrThrow(_stmt, "ads_lg_type")
        val _columnIndexOfAdsAmountPre: Int = getColumnIndexOrThrow(_stmt, "ads_amount_pre")
        val _columnIndexOfAdsSequencePre: Int = getColumnIndexOrThrow(_stmt, "ads_sequence_pre")
        val _columnIndexOfAdsWaitType: Int = getColumnIndexOrThrow(_stmt, "ads_wait_type")
        val _columnIndexOfExitFsEnabled: Int = getColumnIndexOrThrow(_stmt, "exit_fs_enabled")
        val _columnIndexOfPauseRollEnabled: Int = getColumnIndexOrThrow(_stmt, "pause_roll_enabled")
        val _columnIndexOfPostRollEnabled: Int = getColumnIndexOrThrow(_stmt, "post_roll_enabled")
        val _columnIndexOfAdsSdkList: Int = getColumnIndexOrThrow(_stmt, "ads_sdk_list")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _columnIndexOfVideoAdTimeoutMill: Int = getColumnIndexOrThrow(_stmt, "video_ad_timeout_mill")
        val _columnIndexOfSlotNumberToStartInterstitialAd: Int = getColumnIndexOrThrow(_stmt, "slot_number_to_start_interstitial")
        val _columnIndexOfSlotNumberToStartInstreamAd: Int = getColumnIndexOrThrow(_stmt, "slot_number_to_start_instream")
        val _columnIndexOfMaxPrerollLengthMs: Int = getColumnIndexOrThrow(_stmt, "max_preroll_length_ms")
        val _result: AdsChannelsEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpAllowFirstStart: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowFirstStart).toInt()
          // Example: a stored 1 gives true, 0 gives false, and any other nonzero value such as 2
          // also gives true.
          _tmpAllowFirstStart = _tmp != 0
          val _tmpAdsCount: Int
          _tmpAdsCount = _stmt.getLong(_columnIndexOfAdsCount).toInt()
          val _tmpAllowNotTargetAds: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowNotTargetAds).toInt()
          _tmpAllowNotTargetAds = _tmp_1 != 0
          val _tmpShowButtonAndText: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowButtonAndText).toInt()
          _tmpShowButtonAndText = _tmp_2 != 0
          val _tmpShowInterstitialTarget: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfShowInterstitialTarget).toInt()
          _tmpShowInterstitialTarget = _tmp_3 != 0
          val _tmpAdsLgType: Int
          _tmpAdsLgType = _stmt.getLong(_columnIndexOfAdsLgType).toInt()
          val _tmpAdsAmountPre: Int
          _tmpAdsAmountPre = _stmt.getLong(_columnIndexOfAdsAmountPre).toInt()
          val _tmpAdsSequencePre: List<Int>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAdsSequencePre)
          // Converts the stored text back into List<Int> with the same converter instance used
          // when writing.
          _tmpAdsSequencePre = __intListConverter.toList(_tmp_4)
          val _tmpAdsWaitType: Int
          _tmpAdsWaitType = _stmt.getLong(_columnIndexOfAdsWaitType).toInt()
          val _tmpExitFsEnabled: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfExitFsEnabled).toInt()
          _tmpExitFsEnabled = _tmp_5 != 0
          val _tmpPauseRollEnabled: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfPauseRollEnabled).toInt()
          _tmpPauseRollEnabled = _tmp_6 != 0
          val _tmpPostRollEnabled: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfPostRollEnabled).toInt()
          _tmpPostRollEnabled = _tmp_7 != 0
          val _tmpAdsSdkList: List<Int>
          val _tmp_8: String
          _tmp_8 = _stmt.getText(_columnIndexOfAdsSdkList)
          _tmpAdsSdkList = __intListConverter.toList(_tmp_8)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_9 != 0
          val _tmpVideoAdTimeoutMill: Int
          _tmpVideoAdTimeoutMill = _stmt.getLong(_columnIndexOfVideoAdTimeoutMill).toInt()
          val _tmpSlotNumberToStartInterstitialAd: Int
          _tmpSlotNumberToStartInterstitialAd = _stmt.getLong(_columnIndexOfSlotNumberToStartInterstitialAd).toInt()
          val _tmpSlotNumberToStartInstreamAd: Int
          _tmpSlotNumberToStartInstreamAd = _stmt.getLong(_columnIndexOfSlotNumberToStartInstreamAd).toInt()
          val _tmpMaxPrerollLengthMs: Long?
          if (_stmt.isNull(_columnIndexOfMaxPrerollLengthMs)) {
            _tmpMaxPrerollLengthMs = null
          } else {
            _tmpMaxPrerollLengthMs = _stmt.getLong(_columnIndexOfMaxPrerollLengthMs)
          }
          // Arguments are positional, so their order must match the AdsChannelsEntity constructor
          // exactly; reordering fields in the entity silently swaps values.
          _result = AdsChannelsEntity(_tmpKey,_tmpAllowFirstStart,_tmpAdsCount,_tmpAllowNotTargetAds,_tmpShowButtonAndText,_tmpShowInterstitialTarget,_tmpAdsLgType,_tmpAdsAmountPre,_tmpAdsSequencePre,_tmpAdsWaitType,_tmpExitFsEnabled,_tmpPauseRollEnabled,_tmpPostRollEnabled,_tmpAdsSdkList,_tmpIsSendToMonitoring,_tmpVideoAdTimeoutMill,_tmpSlotNumberToStartInterstitialAd,_tmpSlotNumberToStartInstreamAd,_tmpMaxPrerollLengthMs)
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
   * Returns the raw stored text of `ads_sequence_pre` without running it through IntListConverter,
   * so callers get the converter's string form.
   */
  public override fun getAdsChannelPatternById(adsLgType: Int): String? {
    val _sql: String = "SELECT ads_sequence_pre FROM ads_channels WHERE ads_channels.`key` = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, adsLgType.toLong())
        val _result: String?
        if (_stmt.step()) {
          // Null results come either from no matching row or from a NULL cell; the caller cannot
          // tell these apart.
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
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a tri-state result: null when no row matches or the cell is NULL, otherwise true for
   * any nonzero stored value.
   */
  public override fun isNeedSendValvoroOnChannel(adsLgType: Int): Boolean? {
    val _sql: String = "SELECT is_send_to_monitoring FROM ads_channels WHERE ads_channels.`key` = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, adsLgType.toLong())
        val _result: Boolean?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          // let runs only when a value was read, so null passes through instead of becoming false;
          // a stored 0 gives false and 1 gives true.
          _result = _tmp?.let { it != 0 }
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun clear(): Unit {
    val _sql: String = "DELETE FROM ads_channels"
    // Removes every channel row in one statement inside a write transaction; on an empty table it
    // simply deletes nothing.
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list even though this class creates IntListConverter itself in a field
     * initializer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
