/*
 * Stores favourite channels in the favourites table, each row holding a channel id, a boolean flag
 * kept as 0 or 1, and a sort position fav_sort. Every write except deleteFavouriteChannel goes
 * through one shared upsert adapter. The add, save and update methods differ only in how they run:
 * an Rx Completable, a list batch or a blocking call. Reads return Singles on a read-only
 * connection without a transaction, and MAX(fav_sort) gives the current highest position.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.reactivex.Completable
import io.reactivex.Single
import kotlin.reflect.KClass
import alnera.ru.domain.models.FavouriteData

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "SpellCheckingInspection", "LocalVariableName", "UNUSED_ANONYMOUS_PARAMETER")
public class FavouritesDao_Impl(
  __db: RoomDatabase,
) : FavouritesDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFavouriteData: EntityInsertAdapter<FavouriteData>
  init {
    this.__db = __db
    this.__insertAdapterOfFavouriteData = object : EntityInsertAdapter<FavouriteData>() {
      // Upsert: a favourite that conflicts on a unique key replaces the existing row, so saving a
      // channel twice updates its flag and position instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favourites` (`channel_id`,`flag`,`fav_sort`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavouriteData) {
        statement.bindLong(1, entity.channelId.toLong())
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the reads below treat
        // any nonzero value as true.
        val _tmp: Int = if (entity.flag) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        statement.bindLong(3, entity.favSort.toLong())
      }
    }
  }

  public override fun addChannel(favouriteData: FavouriteData): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    __insertAdapterOfFavouriteData.insert(_connection, favouriteData)
  }

  /**
   * Runs the same upsert as addChannel, but synchronously on the calling thread inside a write
   * transaction, returning once the row is written.
   */
  public override fun updateFavourites(favouriteData: FavouriteData): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfFavouriteData.insert(_connection, favouriteData)
  }

  /**
   * The whole list is inserted within one transaction, so an exception part way through rolls back
   * the rows already written in this batch.
   */
  public override fun updateFavourites(favouriteData: List<FavouriteData>): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    __insertAdapterOfFavouriteData.insert(_connection, favouriteData)
  }

  public override fun saveFavouriteChannel(channel: FavouriteData): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    __insertAdapterOfFavouriteData.insert(_connection, channel)
  }

  /**
   * This takes a Long while getChannelById takes an Int; both are bound as a 64-bit integer.
   * Deleting an absent id completes without error.
   */
  public override fun deleteFavouriteChannel(channelId: Long): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM favourites WHERE channel_id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, channelId)
      _stmt.step()
    }
  }

  /**
   * A list is returned, so an unknown id gives an empty list rather than a Single error.
   */
  public override fun getChannelById(channelId: Int): Single<List<FavouriteData>> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM favourites WHERE channel_id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, channelId.toLong())
      val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
      val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
      val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
      val _result: MutableList<FavouriteData> = mutableListOf()
      while (_stmt.step()) {
        val _item: FavouriteData
        val _tmpChannelId: Int
        _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId).toInt()
        val _tmpFlag: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfFlag).toInt()
        _tmpFlag = _tmp != 0
        val _tmpFavSort: Int
        _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
        _item = FavouriteData(_tmpChannelId,_tmpFlag,_tmpFavSort)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * COUNT always yields exactly one row, holding 0 on an empty table, so the null branches below
   * are not reached by this query.
   */
  public override fun getFavouritesCount(): Single<Int> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(channel_id) FROM favourites"
    _connection.prepare(_sql).use { _stmt ->
      val _result: Int?
      if (_stmt.step()) {
        val _tmp: Int?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0).toInt()
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * For rows with fav_sort 1, 4 and 2 this gives 4. On an empty table MAX returns one row holding
   * NULL, and that null result makes Room's Single fail with EmptyResultSetException.
   */
  public override fun getLastFavouriteSort(): Single<Int> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT MAX(fav_sort) FROM favourites"
    _connection.prepare(_sql).use { _stmt ->
      val _result: Int?
      if (_stmt.step()) {
        val _tmp: Int?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0).toInt()
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * This is the same aggregate wrapped in a list, so the list always has one element. On an empty
   * table the NULL is read by getLong as 0, giving [0] instead of an error.
   */
  public override fun getLastFavouriteSortAsList(): Single<List<Int>> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT MAX(fav_sort) FROM favourites"
    _connection.prepare(_sql).use { _stmt ->
      val _result: MutableList<Int> = mutableListOf()
      while (_stmt.step()) {
        val _item: Int
        _item = _stmt.getLong(0).toInt()
        _result.add(_item)
      }
      _result
    }
  }

  public override fun getFavouriteChannels(): Single<List<FavouriteData>> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM favourites ORDER BY fav_sort"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channel_id")
      val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
      val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
      val _result: MutableList<FavouriteData> = mutableListOf()
      while (_stmt.step()) {
        val _item: FavouriteData
        val _tmpChannelId: Int
        _tmpChannelId = _stmt.getLong(_columnIndexOfChannelId).toInt()
        val _tmpFlag: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfFlag).toInt()
        _tmpFlag = _tmp != 0
        val _tmpFavSort: Int
        _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
        _item = FavouriteData(_tmpChannelId,_tmpFlag,_tmpFavSort)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * No type converters are registered because the boolean mapping is done inline in the adapter
   * and the readers.
   */
  public companion object {
    @JvmSuppressWildcards
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
