/*
 * Keeps one cache row per channel in `epg_cache`, holding its channel id, tz and region. insert
 * writes through an INSERT OR REPLACE adapter, so a row that clashes on a key is overwritten.
 * getCacheFlow watches the table and reads the first row for the channel again after each change.
 * clearAll empties the table, which makes every open flow for a channel emit null.
 */
package alnera.ru.common.`data`.database.daos.epg

import alnera.ru.common.`data`.database.entities.epg.EpgCacheEntity
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class EpgCacheDao_Impl(
  __db: RoomDatabase,
) : EpgCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEpgCacheEntity: EntityInsertAdapter<EpgCacheEntity>
  init {
    this.__db = __db
    // tz and region are Ints widened to Long for binding; getCacheFlow narrows them back with
    // toInt.
    this.__insertAdapterOfEpgCacheEntity = object : EntityInsertAdapter<EpgCacheEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `epg_cache` (`channelId`,`tz`,`region`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EpgCacheEntity) {
        statement.bindLong(1, entity.channelId)
        statement.bindLong(2, entity.tz.toLong())
        statement.bindLong(3, entity.region.toLong())
      }
    }
  }

  public override suspend fun insert(epgCacheEntity: EpgCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgCacheEntity.insert(_connection, epgCacheEntity)
  }

  /**
   * Any write to `epg_cache` re-runs the query, even for another channel, so collectors may see
   * the same value emitted again.
   */
  public override fun getCacheFlow(channelId: Long): Flow<EpgCacheEntity?> {
    val _sql: String = "SELECT * FROM epg_cache WHERE channelId = ?"
    return createFlow(__db, false, arrayOf("epg_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, channelId)
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfTz: Int = getColumnIndexOrThrow(_stmt, "tz")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _result: EpgCacheEntity?
        if (_stmt.step()) {
          _result = EpgCacheEntity(_stmt.getLong(_columnIndexOfChannelId), _stmt.getLong(_columnIndexOfTz).toInt(), _stmt.getLong(_columnIndexOfRegion).toInt())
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
   * Runs as a write inside a transaction. Afterwards every open cache flow re-queries and emits
   * null.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM epg_cache"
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
  }
}
