/*
 * Stores and reads TV channel rows in the SQLite `channels` table through Room, joining the
 * `favourites` table where a favourite flag and order are needed. Writes go through one insert
 * adapter that flattens a ChannelData into 32 bound columns, turning booleans into 1/0 and three
 * nested values into text through a lazily fetched Converters instance. Every read prepares its
 * SQL on a connection Room lends it, finds column positions by name, rebuilds ChannelData row by
 * row in one fixed field order, and closes the statement in a finally block. Reads come back as
 * one-shot Single values, as Flowable streams that re-run when the named tables change, or as
 * blocking calls.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

import kotlin.reflect.KClass

import alnera.ru.domain.Converters
import alnera.ru.domain.models.playlist.ChannelData
import alnera.ru.domain.models.playlist.ForeignPlayerData
import alnera.ru.domain.models.playlist.StreamData

/**
 * Implements ChannelsDao over one RoomDatabase. Apart from the lazily created converter it keeps
 * no mutable state, so one instance can serve every call. Each method borrows a connection only
 * for the length of its block, and the statement it prepares never outlives that block.
 */
@Suppress("UNCHECKED_CAST")
public class ChannelsDao_Impl(
  __db: RoomDatabase,
) : ChannelsDao {
  /**
   * Supplies the connections and transactions every method below runs in, and is where the
   * Converters instance is looked up; it is assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  // The type converter is registered on the database and resolved on first use.
  private val __converters: Lazy<Converters> = lazy {
    // The lookup runs on the first bind or read that needs a conversion, not when the DAO is
    // built. A database set up without a Converters instance still yields a working constructor
    // and fails only at that first use, with IllegalStateException. Kotlin's default lazy is
    // synchronized, so two threads hitting the first use together still end up with one instance.
    __db.getTypeConverter(Converters::class)
                ?: throw IllegalStateException("Required value was null.")
  }

  /**
   * Shared by insert and saveChannel. It owns both the SQL text and the field-to-placeholder
   * mapping, so a schema change must be reflected here and, in the same field order, in every
   * reader below.
   */
  private val __insertAdapterOfChannelData: EntityInsertAdapter<ChannelData>

  init {
    this.__db = __db
    // Built once per DAO and reused for every write. Each insert call prepares the statement from
    // createQuery and binds each entity it is given in turn.
    this.__insertAdapterOfChannelData = object : EntityInsertAdapter<ChannelData>() {
      // INSERT OR REPLACE means a new row that conflicts on a primary or unique key first deletes
      // the old row, then writes the new one. Saving a channel that already exists therefore
      // overwrites every column, flag and fav_sort included, with whatever the entity carries. The
      // 32 names and the 32 placeholders are matched by position to the indexes used in bind.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `channels` (`id`,`name_ru`,`address`,`sort_index`,`access`,`number`,`image`,`is_foreign`,`region_code`,`sort`,`drm_status`,`is_federal`,`use_foreign_player`,`owner`,`categories`,`valvoro_events_url`,`has_epg`,`stream_tz`,`with_url_sound`,`foreign_player_key`,`foreign_player`,`is_valvoro`,`stream_data`,`fav_sort`,`flag`,`use_external_player`,`external_player_code`,`drm`,`keyserver`,`day_archive`,`with_archive`,`url_archive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list: index 1 is id, 24 is fav_sort, 25 is
      // flag and 32 is url_archive. Adding, removing or reordering a column means renumbering
      // every later bind call. SQLite accepts most values in most columns, so a shifted index
      // stores data in the wrong column without an error.
      protected override fun bind(statement: SQLiteStatement, entity: ChannelData) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ruName)
        statement.bindText(3, entity.address)
        statement.bindLong(4, entity.sortIndex.toLong())
        // Booleans are stored as integers, true as 1 and false as 0. The readers turn them back
        // with a nonzero test, so the two sides agree for any value written here.
        val _tmp: Int = if (entity.access) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // Nullable text fields such as number are bound as SQL NULL rather than as a string. The
        // readers test isNull and give back Kotlin null, so a missing number survives a save and
        // reload as null rather than as the text "null".
        val _tmpNumber: String? = entity.number
        if (_tmpNumber == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpNumber)
        }
        val _tmpImage: String? = entity.image
        if (_tmpImage == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpImage)
        }
        val _tmp_1: Int = if (entity.isForeign) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        // Int fields are widened to Long because the statement only binds 64-bit integers; the
        // readers narrow them back with toInt, so any Int round-trips unchanged.
        statement.bindLong(9, entity.regionCode.toLong())
        statement.bindLong(10, entity.sort.toLong())
        statement.bindLong(11, entity.drmStatus.toLong())
        val _tmp_2: Int = if (entity.isFederal) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.useForeignPlayer) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
        statement.bindText(14, entity.owner)
        // Categories are turned into one text column by fromCategory, and the readers parse it
        // back with toCategory. A round trip keeps the list only as long as these two converter
        // methods stay inverse to each other.
        val _tmp_4: String = __converters().fromCategory(entity.categories)
        statement.bindText(15, _tmp_4)
        statement.bindText(16, entity.valvoroEventsUrl)
        val _tmp_5: Int = if (entity.hasEpg) 1 else 0
        statement.bindLong(17, _tmp_5.toLong())
        statement.bindLong(18, entity.streamTimeZone.toLong())
        val _tmp_6: Int = if (entity.withUrlSound) 1 else 0
        statement.bindLong(19, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.foreignPlayerKey) 1 else 0
        statement.bindLong(20, _tmp_7.toLong())
        // fromForeignPlayer may return null, and that case is stored as NULL. The readers call
        // toForeignPlayer only when the column holds text, so a channel with no foreign player
        // reloads with null there instead of passing null through the converter.
        val _tmpForeignPlayer: String? = __converters().fromForeignPlayer(entity.foreignPlayer)
        if (_tmpForeignPlayer == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpForeignPlayer)
        }
        val _tmp_8: Int = if (entity.isValvoro) 1 else 0
        statement.bindLong(22, _tmp_8.toLong())
        // The stream value is always written as text, since fromStream returns a non-null String
        // here. The readers rely on this and read stream_data without a NULL check.
        val _tmp_9: String = __converters().fromStream(entity.stream)
        statement.bindText(23, _tmp_9)
        // favSort and fav go into the channels table's own fav_sort and flag columns. The joined
        // readers may replace the flag with the favourites table's value when reading, so what is
        // saved here is not always what those readers return.
        statement.bindLong(24, entity.favSort.toLong())
        val _tmp_10: Int = if (entity.fav) 1 else 0
        statement.bindLong(25, _tmp_10.toLong())
        val _tmp_11: Int = if (entity.useExternalPlayer) 1 else 0
        statement.bindLong(26, _tmp_11.toLong())
        // External player code and key server are non-null text and bound directly, with no NULL
        // branch; the readers likewise read them with getText and no isNull test.
        statement.bindText(27, entity.externalPlayerCode)
        val _tmp_12: Int = if (entity.drm) 1 else 0
        statement.bindLong(28, _tmp_12.toLong())
        statement.bindText(29, entity.keyServer)
        statement.bindLong(30, entity.dayArchive.toLong())
        val _tmp_13: Int = if (entity.withArchive) 1 else 0
        statement.bindLong(31, _tmp_13.toLong())
        // url_archive is the last placeholder, so its index equals the column count of 32; a new
        // column would take index 33 and need a matching name and placeholder in createQuery.
        val _tmpUrlArchive: String? = entity.urlArchive
        if (_tmpUrlArchive == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpUrlArchive)
        }
      }
    }
  }

  /**
   * Every bind and read calls this accessor. The first call forces the lazy lookup in __converters
   * and may throw; every later call returns the cached instance.
   */
  private fun __converters(): Converters = __converters.value

  // Runs the interface's default implementation inside a write transaction.
  public override fun saveChannels(channels: List<ChannelData>): Unit = performBlocking(__db, false, true) { _ ->
    super@ChannelsDao_Impl.saveChannels(channels)
  }

  /**
   * Writes the whole list through the shared adapter inside one write transaction. If a bind, a
   * converter or a step throws, the transaction rolls back and none of the list is kept. An empty
   * list writes nothing. The call blocks until the transaction ends.
   */
  public override fun insert(channels: List<ChannelData>): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfChannelData.insert(_connection, channels)
  }

  /**
   * Same insert for one channel, but deferred: nothing touches the database until the Completable
   * is subscribed. A failure arrives through onError rather than as an exception at the call site,
   * and the write runs in its own transaction.
   */
  public override fun saveChannel(channel: ChannelData): Completable = RxRoom.createCompletable(__db, false, true) { _connection ->
    __insertAdapterOfChannelData.insert(_connection, channel)
  }

  /**
   * Counts the channels whose id equals channelId, giving 0 when none match. It is a lighter
   * existence test than the row-returning lookups below, because it reads no columns besides the
   * count.
   */
  public override fun getChannelCountById(channelId: String): Single<Int> {
    val _sql: String = "SELECT COUNT(id) FROM channels WHERE id = ?"
    // The flags ask for a read-only connection and no transaction. As with every Single here, the
    // query runs only when the Single is subscribed, and again on each new subscription.
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // channelId is bound as text at index 1, the only placeholder in the statement.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        // COUNT always returns exactly one row holding a non-null integer, so step succeeds and
        // the non-null branch is taken. The null branches therefore never fire for this query,
        // whatever the table holds.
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
      } finally {
        // Closing in finally frees the prepared statement even when step or getLong throws, before
        // the connection goes back to Room.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the full channel list with favourite state merged in, ordered by sort_index. It emits
   * again whenever either table is written, so subscribers see the effect of insert, saveChannel
   * or deleteChannels without asking again.
   */
  public override fun getChannels(): Flowable<List<ChannelData>> {
    // LEFT JOIN keeps channels that have no favourites row; for them favourites.flag is NULL and
    // COALESCE falls back to channels.flag. Example: channel a with a favourites row of flag 1 and
    // channels.flag 0 gives 1; channel b with no favourites row and channels.flag 0 gives 0. A
    // channel matched by two favourites rows appears twice. Rows sharing a sort_index come back in
    // no fixed order.
    val _sql: String = "SELECT COALESCE(favourites.flag, channels.flag) AS flag, channels.*, favourites.* FROM channels LEFT JOIN favourites ON channels.id = favourites.channel_id ORDER BY channels.sort_index"
    // The block runs once on subscription and again each time a write to channels or favourites is
    // reported. Each run rebuilds a fresh list from scratch, so no row state carries over between
    // emissions.
    return RxRoom.createFlowable(__db, false, arrayOf("channels", "favourites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are found by name on each run instead of being fixed, because channels.* and
        // favourites.* expand to whatever columns the tables hold. A missing name makes
        // getColumnIndexOrThrow throw, and that error ends the stream.
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        // Starts empty, so an empty channels table gives an empty list rather than an error.
        val _result: MutableList<ChannelData> = mutableListOf()
        // Each step moves to the next joined row and returns false after the last, which ends the
        // loop; rows are added in the ORDER BY sequence.
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          // Integer columns come back as Long and are narrowed with toInt, which keeps only the
          // low 32 bits. A stored 4294967297 would read as 1. Values written by the insert adapter
          // started as Int, so they always fit.
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          // Any nonzero stored value reads as true, so 2 or -1 count the same as 1; only 0 gives
          // false.
          _tmpAccess = _tmp != 0
          // isNull is checked before getText, so a NULL number becomes Kotlin null instead of
          // being read as text.
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          // The categories text is passed to toCategory with no NULL check, and whatever list or
          // null the converter returns goes straight into ChannelData.
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          // foreign_player is decoded in two steps. A NULL column stays null and never reaches the
          // converter; any stored text is handed to toForeignPlayer, which mirrors how the insert
          // adapter wrote it.
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          // stream_data is read without a NULL check and passed to toStream, matching the non-null
          // text the insert adapter always writes.
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          // fav is read through _columnIndexOfFlag, the position looked up by the name the
          // COALESCE result carries. That alias is the first item in the select list, ahead of the
          // flag columns that channels.* and favourites.* also bring.
          _tmp_8 = _stmt.getLong(_columnIndexOfFlag).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          // Arguments are positional and follow the field order of the insert adapter's bind. A
          // new ChannelData property must be read and passed at the matching position here and in
          // each of the other readers, or values land in the wrong field.
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        // The list is returned as built, one entry per joined row, including duplicates when a
        // channel matched more than one favourites row.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one channel by id and wraps it in a list: one element when found, an empty list when
   * not. Callers can test for emptiness instead of handling an error, unlike getChannelById.
   */
  public override fun getChannelByIdAsList(channelId: String): Single<List<ChannelData>> {
    // LIMIT 1 caps the list at one element even if several rows shared the same id.
    val _sql: String = "SELECT * FROM channels WHERE id = ? LIMIT 1"
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        // With no join, flag here is the channels table's own column, so fav reflects what was
        // last saved through the insert adapter and ignores the favourites table.
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        val _result: MutableList<ChannelData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          // Same mapping as the joined readers, except that fav comes from the channels table's
          // flag.
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query as getChannelByIdAsList, but it emits the ChannelData itself. When no row matches
   * the result is null, and a Room Single then reports an EmptyResultSetException through onError
   * instead of giving a value.
   */
  public override fun getChannelById(channelId: String): Single<ChannelData> {
    val _sql: String = "SELECT * FROM channels WHERE id = ? LIMIT 1"
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        // Nullable because a missing row leaves it null. Only the first row is read, and LIMIT 1
        // makes sure there is no second.
        val _result: ChannelData?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          // Built only when step found a row; the field order matches the insert adapter's bind.
          _result = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
        } else {
          // An unknown id ends here, and the null result turns into the Single's error described
          // above.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the channel with the lowest sort_index as a list of at most one element, and an empty
   * list when the table is empty. Its flag is the channels table's own, not the favourites
   * table's.
   */
  public override fun getFirstChannel(): Single<List<ChannelData>> {
    // Example: rows with sort_index 3, 1 and 2 give the row with 1. If two rows share the lowest
    // value, either may come back, since the order among ties is not fixed.
    val _sql: String = "SELECT * FROM channels ORDER BY sort_index LIMIT 1"
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        // flag is the channels table's own column here, as in the other single-table reads.
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        val _result: MutableList<ChannelData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        // Holds zero or one element because of LIMIT 1.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of getChannels, with the same SQL and mapping. It reads once per subscription
   * and does not emit again when channels or favourites change later.
   */
  public override fun getChannelsSingle(): Single<List<ChannelData>> {
    val _sql: String = "SELECT COALESCE(favourites.flag, channels.flag) AS flag, channels.*, favourites.* FROM channels LEFT JOIN favourites ON channels.id = favourites.channel_id ORDER BY channels.sort_index"
    // Read-only and outside a transaction, like the other Single reads; the connection is returned
    // as soon as the list is built.
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        val _result: MutableList<ChannelData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          // As in getChannels, fav comes from the COALESCE result. A favourites row overrides
          // channels.flag, and a channel with no such row falls back to its own flag.
          _tmp_8 = _stmt.getLong(_columnIndexOfFlag).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams only the channels marked in the favourites table, in favourite order, and queries
   * again whenever either table is written. Example: favourites rows (a, flag 1, fav_sort 2), (b,
   * flag 0, fav_sort 1), (c, flag 1, fav_sort 1) give [c, a], with b dropped by the flag
   * condition.
   */
  public override fun getFavouriteChannels(): Flowable<List<ChannelData>> {
    // CAST turns channel_id into text before the comparison with channels.id, so an integer 42
    // matches the text id '42'. The flag test sits in the ON clause of an INNER JOIN, where it
    // filters rows just as a WHERE would. The favourites values are given the names flag and
    // fav_sort, the same names channels.* also brings.
    val _sql: String = "\n    SELECT\n        favourites.flag AS flag,\n        channels.*,\n        favourites.fav_sort AS fav_sort\n    FROM channels\n    INNER JOIN favourites\n        ON CAST(favourites.channel_id AS TEXT) = channels.id\n       AND favourites.flag = 1\n    ORDER BY favourites.fav_sort\n"
    // Observes both tables, so marking a favourite, reordering it or changing a channel's columns
    // leads to a new emission of the whole list.
    return RxRoom.createFlowable(__db, false, arrayOf("channels", "favourites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // As in getChannels, the aliased favourites flag is the first item in the select list, and
        // its position is the one stored here.
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        val _result: MutableList<ChannelData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          // Every returned row passed favourites.flag = 1, so the aliased flag column holds 1 on
          // each row of this result.
          _tmp_8 = _stmt.getLong(_columnIndexOfFlag).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        // The list follows favourites.fav_sort order, not sort_index, unlike getChannels.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocks the calling thread until the count is read and returns it directly rather than through
   * Rx, so it must be called where blocking database access is allowed.
   */
  public override fun getChannelsCount(): Int {
    val _sql: String = "SELECT COUNT(id) FROM channels"
    // Read-only and outside a transaction; the block's value becomes the return value of
    // performBlocking.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT yields exactly one row, so this branch is always taken. An empty table still gives
        // 0 through the count itself, and the fallback below is never reached.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is read by position because the statement returns a single aggregate column.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // The statement is closed even if reading the count throws, so a failed count does not
        // hold the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Answers the existence question with the row itself: a list holding the channel when the id is
   * present and an empty list when it is not. Its query and mapping match getChannelByIdAsList.
   */
  public override fun isChannelExist(channelId: String): Single<List<ChannelData>> {
    val _sql: String = "SELECT * FROM channels WHERE id = ? LIMIT 1"
    return RxRoom.createSingle(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        // An absent id leaves this list empty, which callers read as "does not exist"; a present
        // id gives one element.
        val _result: MutableList<ChannelData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reactive form of isChannelExist. It emits the zero- or one-element list on subscription and
   * again after each write to channels, so a channel that is added or deleted later changes the
   * emitted list.
   */
  public override fun isChannelExistFlowable(channelId: String): Flowable<List<ChannelData>> {
    val _sql: String = "SELECT * FROM channels WHERE id = ? LIMIT 1"
    // Only channels is observed, which covers everything this query reads; writes to favourites do
    // not cause an emission.
    return RxRoom.createFlowable(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, channelId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "name_ru")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfSortIndex: Int = getColumnIndexOrThrow(_stmt, "sort_index")
        val _columnIndexOfAccess: Int = getColumnIndexOrThrow(_stmt, "access")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfImage: Int = getColumnIndexOrThrow(_stmt, "image")
        val _columnIndexOfIsForeign: Int = getColumnIndexOrThrow(_stmt, "is_foreign")
        val _columnIndexOfRegionCode: Int = getColumnIndexOrThrow(_stmt, "region_code")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfDrmStatus: Int = getColumnIndexOrThrow(_stmt, "drm_status")
        val _columnIndexOfIsFederal: Int = getColumnIndexOrThrow(_stmt, "is_federal")
        val _columnIndexOfUseForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "use_foreign_player")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfCategories: Int = getColumnIndexOrThrow(_stmt, "categories")
        val _columnIndexOfValvoroEventsUrl: Int = getColumnIndexOrThrow(_stmt, "valvoro_events_url")
        val _columnIndexOfHasEpg: Int = getColumnIndexOrThrow(_stmt, "has_epg")
        val _columnIndexOfStreamTimeZone: Int = getColumnIndexOrThrow(_stmt, "stream_tz")
        val _columnIndexOfWithUrlSound: Int = getColumnIndexOrThrow(_stmt, "with_url_sound")
        val _columnIndexOfForeignPlayerKey: Int = getColumnIndexOrThrow(_stmt, "foreign_player_key")
        val _columnIndexOfForeignPlayer: Int = getColumnIndexOrThrow(_stmt, "foreign_player")
        val _columnIndexOfIsValvoro: Int = getColumnIndexOrThrow(_stmt, "is_valvoro")
        val _columnIndexOfStream: Int = getColumnIndexOrThrow(_stmt, "stream_data")
        val _columnIndexOfFavSort: Int = getColumnIndexOrThrow(_stmt, "fav_sort")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfUseExternalPlayer: Int = getColumnIndexOrThrow(_stmt, "use_external_player")
        val _columnIndexOfExternalPlayerCode: Int = getColumnIndexOrThrow(_stmt, "external_player_code")
        val _columnIndexOfDrm: Int = getColumnIndexOrThrow(_stmt, "drm")
        val _columnIndexOfKeyServer: Int = getColumnIndexOrThrow(_stmt, "keyserver")
        val _columnIndexOfDayArchive: Int = getColumnIndexOrThrow(_stmt, "day_archive")
        val _columnIndexOfWithArchive: Int = getColumnIndexOrThrow(_stmt, "with_archive")
        val _columnIndexOfUrlArchive: Int = getColumnIndexOrThrow(_stmt, "url_archive")
        val _result: MutableList<ChannelData> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChannelData
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRuName: String
          _tmpRuName = _stmt.getText(_columnIndexOfRuName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpSortIndex: Int
          _tmpSortIndex = _stmt.getLong(_columnIndexOfSortIndex).toInt()
          val _tmpAccess: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccess).toInt()
          _tmpAccess = _tmp != 0
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpImage: String?
          if (_stmt.isNull(_columnIndexOfImage)) {
            _tmpImage = null
          } else {
            _tmpImage = _stmt.getText(_columnIndexOfImage)
          }
          val _tmpIsForeign: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsForeign).toInt()
          _tmpIsForeign = _tmp_1 != 0
          val _tmpRegionCode: Int
          _tmpRegionCode = _stmt.getLong(_columnIndexOfRegionCode).toInt()
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpDrmStatus: Int
          _tmpDrmStatus = _stmt.getLong(_columnIndexOfDrmStatus).toInt()
          val _tmpIsFederal: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsFederal).toInt()
          _tmpIsFederal = _tmp_2 != 0
          val _tmpUseForeignPlayer: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUseForeignPlayer).toInt()
          _tmpUseForeignPlayer = _tmp_3 != 0
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpCategories: String
          _tmpCategories = _stmt.getText(_columnIndexOfCategories)
          val _tmpCategories_1: List<Int>?
          _tmpCategories_1 = __converters().toCategory(_tmpCategories)
          val _tmpValvoroEventsUrl: String
          _tmpValvoroEventsUrl = _stmt.getText(_columnIndexOfValvoroEventsUrl)
          val _tmpHasEpg: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasEpg).toInt()
          _tmpHasEpg = _tmp_4 != 0
          val _tmpStreamTimeZone: Int
          _tmpStreamTimeZone = _stmt.getLong(_columnIndexOfStreamTimeZone).toInt()
          val _tmpWithUrlSound: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfWithUrlSound).toInt()
          _tmpWithUrlSound = _tmp_5 != 0
          val _tmpForeignPlayerKey: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfForeignPlayerKey).toInt()
          _tmpForeignPlayerKey = _tmp_6 != 0
          val _tmpForeignPlayer: ForeignPlayerData?
          val _tmpForeignPlayer_1: String?
          if (_stmt.isNull(_columnIndexOfForeignPlayer)) {
            _tmpForeignPlayer_1 = null
          } else {
            _tmpForeignPlayer_1 = _stmt.getText(_columnIndexOfForeignPlayer)
          }
          if (_tmpForeignPlayer_1 == null) {
            _tmpForeignPlayer = null
          } else {
            _tmpForeignPlayer = __converters().toForeignPlayer(_tmpForeignPlayer_1)
          }
          val _tmpIsValvoro: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsValvoro).toInt()
          _tmpIsValvoro = _tmp_7 != 0
          val _tmpStream: StreamData
          val _tmpStream_1: String
          _tmpStream_1 = _stmt.getText(_columnIndexOfStream)
          _tmpStream = __converters().toStream(_tmpStream_1)
          val _tmpFavSort: Int
          _tmpFavSort = _stmt.getLong(_columnIndexOfFavSort).toInt()
          val _tmpFav: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp_8 != 0
          val _tmpUseExternalPlayer: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfUseExternalPlayer).toInt()
          _tmpUseExternalPlayer = _tmp_9 != 0
          val _tmpExternalPlayerCode: String
          _tmpExternalPlayerCode = _stmt.getText(_columnIndexOfExternalPlayerCode)
          val _tmpDrm: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDrm).toInt()
          _tmpDrm = _tmp_10 != 0
          val _tmpKeyServer: String
          _tmpKeyServer = _stmt.getText(_columnIndexOfKeyServer)
          val _tmpDayArchive: Int
          _tmpDayArchive = _stmt.getLong(_columnIndexOfDayArchive).toInt()
          val _tmpWithArchive: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfWithArchive).toInt()
          _tmpWithArchive = _tmp_11 != 0
          val _tmpUrlArchive: String?
          if (_stmt.isNull(_columnIndexOfUrlArchive)) {
            _tmpUrlArchive = null
          } else {
            _tmpUrlArchive = _stmt.getText(_columnIndexOfUrlArchive)
          }
          _item = ChannelData(_tmpId,_tmpRuName,_tmpAddress,_tmpSortIndex,_tmpAccess,_tmpNumber,_tmpImage,_tmpIsForeign,_tmpRegionCode,_tmpSort,_tmpDrmStatus,_tmpIsFederal,_tmpUseForeignPlayer,_tmpOwner,_tmpCategories_1,_tmpValvoroEventsUrl,_tmpHasEpg,_tmpStreamTimeZone,_tmpWithUrlSound,_tmpForeignPlayerKey,_tmpForeignPlayer,_tmpIsValvoro,_tmpStream,_tmpFavSort,_tmpFav,_tmpUseExternalPlayer,_tmpExternalPlayerCode,_tmpDrm,_tmpKeyServer,_tmpDayArchive,_tmpWithArchive,_tmpUrlArchive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row from channels in a write transaction and blocks until it is done. Flowable
   * readers that observe channels emit again, and getChannels and getFavouriteChannels then return
   * empty lists, because both read rows from channels.
   */
  public override fun deleteChannels(): Unit = performBlocking(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM channels")
    try {
      // DELETE returns no result rows, so a single step runs it to completion and the Boolean
      // result is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Suppresses wildcards in the signatures this companion exposes to Java callers.
   */
  @JvmSuppressWildcards
  public companion object {
    /**
     * Names Converters as the type converter class this DAO depends on. It is the same class
     * __converters fetches from the database, so the database must supply an instance of it before
     * any read or write that converts a value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = listOf(Converters::class)
  }
}
