/*
 * Stores programme-guide rows in `epg` and serves them as Flows per channel, ordered by start
 * time. Writes go through one INSERT OR REPLACE adapter for lists; deleteByDates builds its IN
 * list at run time. batchInsertWithClearByDate runs the interface's delete-then-insert loop inside
 * one transaction. Each of the four queries hands its SQL and Long arguments to queryEpg, which
 * binds them in order and maps every row. Because each Flow watches the `epg` table, any insert or
 * delete makes every open flow query again.
 */
package alnera.ru.common.`data`.database.daos.epg

import alnera.ru.common.`data`.database.entities.epg.EpgEntity
import alnera.ru.common.`data`.utils.epg.EpgBatchItem
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class EpgDao_Impl(
  __db: RoomDatabase,
) : EpgDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEpgEntity: EntityInsertAdapter<EpgEntity>
  init {
    this.__db = __db
    // One statement writes all 17 columns, and a row that clashes on a key is replaced.
    this.__insertAdapterOfEpgEntity = object : EntityInsertAdapter<EpgEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `epg` (`id`,`channelId`,`epgId`,`timeStart`,`timeStop`,`dateEpg`,`dateTitle`,`title`,`subTitle`,`description`,`rating`,`videoUrl`,`adsCode`,`previewUrl`,`dayDiff`,`mskDateTimeStart`,`genre`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Columns 11, 13 and 14 (rating, adsCode, previewUrl) are nullable and get bindNull; every
      // other column is always bound with a value.
      protected override fun bind(statement: SQLiteStatement, entity: EpgEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.channelId)
        statement.bindLong(3, entity.epgId)
        statement.bindLong(4, entity.timeStart)
        statement.bindLong(5, entity.timeStop)
        statement.bindText(6, entity.dateEpg)
        statement.bindText(7, entity.dateTitle)
        statement.bindText(8, entity.title)
        statement.bindText(9, entity.subTitle)
        statement.bindText(10, entity.description)
        val _tmpRating: Int? = entity.rating
        if (_tmpRating == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpRating.toLong())
        }
        statement.bindText(12, entity.videoUrl)
        val _tmpAdsCode: String? = entity.adsCode
        if (_tmpAdsCode == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpAdsCode)
        }
        val _tmpPreviewUrl: String? = entity.previewUrl
        if (_tmpPreviewUrl == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPreviewUrl)
        }
        statement.bindLong(15, entity.dayDiff.toLong())
        statement.bindText(16, entity.mskDateTimeStart)
        statement.bindText(17, entity.genre)
      }
    }
  }

  /**
   * The whole list is written with the one adapter inside a single transaction, so a failing row
   * rolls back the rows before it.
   */
  public override suspend fun insert(epgList: List<EpgEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgEntity.insert(_connection, epgList)
  }

  /**
   * The default body calls deleteByDates and then insert for each item. Running it inside one
   * transaction means an exception in any item leaves none of the batch applied.
   */
  public override suspend fun batchInsertWithClearByDate(items: List<EpgBatchItem>): Unit = performInTransactionSuspending(__db) {
    super@EpgDao_Impl.batchInsertWithClearByDate(items)
  }

  public override fun getEpgFlow(channelId: Long): Flow<List<EpgEntity>> {
    val _sql: String = "SELECT * FROM epg WHERE channelId = ? ORDER BY timeStart"
    return createFlow(__db, false, arrayOf("epg")) { _connection ->
      queryEpg(_connection, _sql, channelId)
    }
  }

  public override fun getEpgFromTimeFlow(channelId: Long, timeStart: Long): Flow<List<EpgEntity>> {
    val _sql: String = "SELECT * FROM epg WHERE channelId = ? AND timeStart >= ? ORDER BY timeStart"
    return createFlow(__db, false, arrayOf("epg")) { _connection ->
      queryEpg(_connection, _sql, channelId, timeStart)
    }
  }

  /**
   * Overlap test: with dayStart 1000 and dayEnd 2000, a programme from 900 to 1100 is returned.
   * One from 800 to 1000 is not, since timeStop must exceed dayStart, and one from 2000 to 2100 is
   * not, since timeStart must be below dayEnd.
   */
  public override fun getDailyEpgFlow(channelId: Long, dayStart: Long, dayEnd: Long): Flow<List<EpgEntity>> {
    val _sql: String = "SELECT * FROM epg WHERE channelId = ? AND timeStop > ? AND timeStart < ? ORDER BY timeStart"
    return createFlow(__db, false, arrayOf("epg")) { _connection ->
      queryEpg(_connection, _sql, channelId, dayStart, dayEnd)
    }
  }

  /**
   * Both ends are inclusive and only timeStart is tested. With 1000 and 2000, a programme starting
   * at 2000 is returned, while one from 900 to 1100 is left out even though it runs into the day.
   */
  public override fun getDailyEpgCut(channelId: Long, dayStart: Long, dayEnd: Long): Flow<List<EpgEntity>> {
    val _sql: String = "SELECT * FROM epg WHERE channelId = ? AND timeStart >= ? AND timeStart <= ? ORDER BY timeStart"
    return createFlow(__db, false, arrayOf("epg")) { _connection ->
      queryEpg(_connection, _sql, channelId, dayStart, dayEnd)
    }
  }

  public override suspend fun deleteByDates(channelId: Long, dates: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM epg WHERE channelId = ? AND dateEpg IN (")
    // Adds one "?" per date, so two dates give "IN (?,?)". An empty list gives "IN ()", which
    // SQLite accepts and which matches no row.
    appendPlaceholders(_stringBuilder, dates.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, channelId)
        // The channel id takes parameter 1, so the dates take 2 onward in list order; with two
        // dates they are bound to 2 and 3.
        _argIndex = 2
        for (_item: String in dates) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table, so every open programme flow re-queries and emits an empty list.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM epg"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Runs one of the programme queries above: the channel id and the Long arguments are bound in
     * order, and every row is read into an EpgEntity.
     */
    private fun queryEpg(_connection: SQLiteConnection, _sql: String, vararg args: Long): List<EpgEntity> {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        args.forEachIndexed { _index, _arg -> _stmt.bindLong(_index + 1, _arg) }
        // Indexes are resolved by name once, before the loop, and a missing column throws instead
        // of shifting values.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfEpgId: Int = getColumnIndexOrThrow(_stmt, "epgId")
        val _columnIndexOfTimeStart: Int = getColumnIndexOrThrow(_stmt, "timeStart")
        val _columnIndexOfTimeStop: Int = getColumnIndexOrThrow(_stmt, "timeStop")
        val _columnIndexOfDateEpg: Int = getColumnIndexOrThrow(_stmt, "dateEpg")
        val _columnIndexOfDateTitle: Int = getColumnIndexOrThrow(_stmt, "dateTitle")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubTitle: Int = getColumnIndexOrThrow(_stmt, "subTitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfVideoUrl: Int = getColumnIndexOrThrow(_stmt, "videoUrl")
        val _columnIndexOfAdsCode: Int = getColumnIndexOrThrow(_stmt, "adsCode")
        val _columnIndexOfPreviewUrl: Int = getColumnIndexOrThrow(_stmt, "previewUrl")
        val _columnIndexOfDayDiff: Int = getColumnIndexOrThrow(_stmt, "dayDiff")
        val _columnIndexOfMskDateTimeStart: Int = getColumnIndexOrThrow(_stmt, "mskDateTimeStart")
        val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
        val _result: MutableList<EpgEntity> = mutableListOf()
        // One EpgEntity per row, kept in the SQL's timeStart order; no matching rows gives an
        // empty list.
        while (_stmt.step()) {
          val _item: EpgEntity = EpgEntity(
            id = _stmt.getLong(_columnIndexOfId),
            channelId = _stmt.getLong(_columnIndexOfChannelId),
            epgId = _stmt.getLong(_columnIndexOfEpgId),
            timeStart = _stmt.getLong(_columnIndexOfTimeStart),
            timeStop = _stmt.getLong(_columnIndexOfTimeStop),
            dateEpg = _stmt.getText(_columnIndexOfDateEpg),
            dateTitle = _stmt.getText(_columnIndexOfDateTitle),
            title = _stmt.getText(_columnIndexOfTitle),
            subTitle = _stmt.getText(_columnIndexOfSubTitle),
            description = _stmt.getText(_columnIndexOfDescription),
            rating = if (_stmt.isNull(_columnIndexOfRating)) null else _stmt.getLong(_columnIndexOfRating).toInt(),
            videoUrl = _stmt.getText(_columnIndexOfVideoUrl),
            adsCode = if (_stmt.isNull(_columnIndexOfAdsCode)) null else _stmt.getText(_columnIndexOfAdsCode),
            previewUrl = if (_stmt.isNull(_columnIndexOfPreviewUrl)) null else _stmt.getText(_columnIndexOfPreviewUrl),
            dayDiff = _stmt.getLong(_columnIndexOfDayDiff).toInt(),
            mskDateTimeStart = _stmt.getText(_columnIndexOfMskDateTimeStart),
            genre = _stmt.getText(_columnIndexOfGenre),
          )
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }
  }
}
