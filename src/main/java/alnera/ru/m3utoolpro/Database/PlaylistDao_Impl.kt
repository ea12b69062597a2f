/*
 * Implements PlaylistDao for Room with hand-bound SQLite statements. Writes run through
 * performBlocking inside a write transaction and block the calling thread until they finish. Reads
 * are RxRoom Flowables that re-run their query whenever the playlist table changes, or a Single
 * that runs once. Whole-row writes use three adapters; insert and update share bindPlaylist, which
 * encodes the three list fields as JSON with one PlaylistConverter, and readPlaylist decodes each
 * row. The bind positions in bindPlaylist must follow the column order of the insert and update
 * SQL.
 */
package alnera.ru.m3utoolpro.Database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.reactivex.Flowable
import io.reactivex.Single
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "SpellCheckingInspection", "LocalVariableName", "UNUSED_ANONYMOUS_PARAMETER")
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlaylist: EntityInsertAdapter<Playlist>

  private val __playlistConverter: PlaylistConverter = PlaylistConverter()

  private val __deleteAdapterOfPlaylist: EntityDeleteOrUpdateAdapter<Playlist>

  private val __updateAdapterOfPlaylist: EntityDeleteOrUpdateAdapter<Playlist>
  init {
    this.__db = __db
    this.__insertAdapterOfPlaylist = object : EntityInsertAdapter<Playlist>() {
      // nullif(?, 0) turns an unset id of 0 into NULL so that AUTOINCREMENT picks the id; OR ABORT
      // makes an insert with an existing id fail.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `playlist` (`id`,`name`,`url`,`channels`,`favourite`,`categories`,`order`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        bindPlaylist(statement, entity)
      }
    }
    this.__deleteAdapterOfPlaylist = object : EntityDeleteOrUpdateAdapter<Playlist>() {
      // Only the id identifies the row; the other fields of the Playlist passed in are ignored.
      protected override fun createQuery(): String = "DELETE FROM `playlist` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfPlaylist = object : EntityDeleteOrUpdateAdapter<Playlist>() {
      // bindPlaylist fills positions 1 to 7, and the id in the WHERE clause is position 8; the id
      // column is also set to its own value.
      protected override fun createQuery(): String = "UPDATE OR ABORT `playlist` SET `id` = ?,`name` = ?,`url` = ?,`channels` = ?,`favourite` = ?,`categories` = ?,`order` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        bindPlaylist(statement, entity)
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * The lists are written as JSON, for example an empty channel list as "[]". A null list becomes
   * the text null rather than SQL NULL, because Gson returns a string for it.
   */
  private fun bindPlaylist(statement: SQLiteStatement, entity: Playlist) {
    statement.bindLong(1, entity.id)
    bindNullableText(statement, 2, entity.name)
    bindNullableText(statement, 3, entity.url)
    bindNullableText(statement, 4, __playlistConverter.fromChannels(entity.channels))
    bindNullableText(statement, 5, __playlistConverter.fromChannels(entity.favourite))
    bindNullableText(statement, 6, __playlistConverter.fromCategories(entity.categories))
    statement.bindLong(7, entity.order)
  }

  private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  /**
   * This write and the writes below run in a transaction and block the calling thread until it
   * commits.
   */
  public override fun insert(playlist: Playlist): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPlaylist.insert(_connection, playlist)
  }

  public override fun update(playlist: Playlist): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfPlaylist.handle(_connection, playlist)
  }

  /**
   * Every row is updated in one transaction, so an exception partway rolls back the whole batch.
   */
  public override fun updateAll(playlists: List<Playlist>): Unit = performBlocking(__db, false, true) { _connection ->
    __updateAdapterOfPlaylist.handleMultiple(_connection, playlists)
  }

  public override fun delete(playlist: Playlist): Unit = performBlocking(__db, false, true) { _connection ->
    __deleteAdapterOfPlaylist.handle(_connection, playlist)
  }

  /**
   * On each change to the table, the rows are read one by one into a new list; false means the
   * query runs outside a transaction.
   */
  public override fun getAll(): Flowable<List<Playlist>> = RxRoom.createFlowable(__db, false, arrayOf("playlist")) { _connection ->
    val _sql: String = "SELECT * FROM playlist ORDER BY `order` DESC"
    _connection.prepare(_sql).use { _stmt ->
      val _result: MutableList<Playlist> = mutableListOf()
      while (_stmt.step()) {
        _result.add(readPlaylist(_stmt))
      }
      _result
    }
  }

  /**
   * Emits nothing while no row has this id, e.g. after the playlist is deleted.
   */
  public override fun getPlaylist(id: Long): Flowable<Playlist> = RxRoom.createFlowable(__db, false, arrayOf("playlist")) { _connection ->
    val _sql: String = "SELECT * FROM playlist WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _result: Playlist?
      if (_stmt.step()) {
        _result = readPlaylist(_stmt)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * The query is read-only and runs outside a transaction. For example, rows with order 3, 7 and 5
   * give 7, read from column 0, the only column selected.
   */
  public override fun getLastOrderPosition(): Single<Long> = RxRoom.createSingle(__db, true, false) { _connection ->
    val _sql: String = "SELECT `order` FROM playlist ORDER BY `order` DESC LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      val _result: Long?
      if (_stmt.step()) {
        _result = _stmt.getLong(0)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Writes text the caller has already encoded; if no row has the id, nothing changes and no error
   * is raised.
   */
  public override fun updateFavourite(id: Long, favourite: String?): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE playlist SET favourite = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      bindNullableText(_stmt, 1, favourite)
      _stmt.bindLong(2, id)
      _stmt.step()
    }
  }

  /**
   * Both columns change in one statement, so a reader never sees new channels together with old
   * favourites.
   */
  public override fun updateChannelsAndFavourite(id: Long, channels: String?, favourite: String?): Unit = performBlocking(__db, false, true) { _connection ->
    val _sql: String = "UPDATE playlist SET channels = ?, favourite = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      bindNullableText(_stmt, 1, channels)
      bindNullableText(_stmt, 2, favourite)
      _stmt.bindLong(3, id)
      _stmt.step()
    }
  }

  /**
   * Columns are found by name, so the column order of SELECT * doesn't matter, and a missing
   * column throws. A null list column replaces the empty list that a new Playlist starts with.
   */
  private fun readPlaylist(_stmt: SQLiteStatement): Playlist {
    val _item: Playlist = Playlist()
    _item.id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id"))
    _item.name = readNullableText(_stmt, getColumnIndexOrThrow(_stmt, "name"))
    _item.url = readNullableText(_stmt, getColumnIndexOrThrow(_stmt, "url"))
    _item.channels = __playlistConverter.toChannels(readNullableText(_stmt, getColumnIndexOrThrow(_stmt, "channels")))
    _item.favourite = __playlistConverter.toChannels(readNullableText(_stmt, getColumnIndexOrThrow(_stmt, "favourite")))
    _item.categories = __playlistConverter.toCategories(readNullableText(_stmt, getColumnIndexOrThrow(_stmt, "categories")))
    _item.order = _stmt.getLong(getColumnIndexOrThrow(_stmt, "order"))
    return _item
  }

  /**
   * Checks for SQL NULL first, so a NULL column becomes Kotlin null rather than text.
   */
  private fun readNullableText(_stmt: SQLiteStatement, index: Int): String? = if (_stmt.isNull(index)) null else _stmt.getText(index)

  public companion object {
    @JvmSuppressWildcards
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
