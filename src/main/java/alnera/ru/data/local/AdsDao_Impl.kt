/*
 * Stores and reads advertising configuration rows (AdsData) in the ads table through Room, wrapped
 * in RxJava 2 types. Writes go through an insert adapter that binds all 21 entity fields into an
 * INSERT OR REPLACE, turning the channel list and the parameter map into text with Converters.
 * Reads run a fixed SELECT filtered on type_ads (one query also on typeSdk), ordered by sort, and
 * rebuild each row into AdsData by column name. Public methods only wrap companion helpers in
 * RxRoom lambdas: insert and delete become transactional Completables, and every read is a
 * Flowable tied to the ads table. One Converters instance, fetched lazily from the database,
 * serves both directions.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import io.reactivex.Completable
import io.reactivex.Flowable

import kotlin.Lazy
import kotlin.reflect.KClass

import alnera.ru.domain.Converters
import alnera.ru.domain.models.config.AdsData

/**
 * Implements AdsDao on top of a RoomDatabase passed in by the caller. Each public method builds a
 * lambda over a SQLiteConnection and hands it to RxRoom, so no SQL runs when a method is called,
 * only when the returned Completable or Flowable is subscribed. The private companion helpers hold
 * the SQL and row mapping; they take the instance as an explicit parameter to reach the insert
 * adapter and the converters.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AdsDao_Impl(
  __db: RoomDatabase,
) : AdsDao {
  /**
   * Database that every RxRoom call runs against; it also supplies the Converters instance and the
   * connection passed to each helper lambda.
   */
  private val __db: RoomDatabase

  /**
   * Deferred so that getTypeConverter is not called while the DAO is being constructed; the lookup
   * happens on the first bind or read that needs a channel list or a parameter map.
   */
  private val __converters: Lazy<Converters>

  /**
   * The lazy lambda uses the constructor parameter __db, not the field, so assigning __converters
   * before the __db field is harmless.
   */
  init {
    this.__converters = lazy { __db.findConverterFromDatabase() }
    this.__db = __db
  }

  /**
   * Forces the lazy lookup; the first access throws IllegalStateException if the database holds no
   * Converters instance, and later accesses reuse the same object.
   */
  private val __converters_1: Converters
    get() = __converters.value

  /**
   * One adapter for the lifetime of this DAO; insertAds passes it the connection and the list, and
   * it binds each entity with bind below against the SQL from createQuery.
   */
  private val __insertAdapterOfAdsData: EntityInsertAdapter<AdsData> = object :
      EntityInsertAdapter<AdsData>() {
    // The column list here and the bind indices below must stay in step: placeholder n receives
    // whatever bind puts at index n, so inserting or moving a column means renumbering every later
    // bindX call. nullif(?, 0) stores a key of 0 as NULL, so a new entity gets a key chosen by the
    // table, while any non-zero key is written as given and, under OR REPLACE, replaces a row it
    // collides with on a unique constraint.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ads` (`key`,`id`,`url`,`online`,`archive`,`typeSdk`,`typeIdentity`,`typeBlock`,`typeDevice`,`orientation`,`code`,`enableCache`,`window`,`channels`,`sort`,`widthPercent`,`maxWidthPercent`,`adParams`,`owner`,`type_ads`,`is_send_to_monitoring`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Writes one entity into the prepared statement, index 1 to 21 in the column order of
    // createQuery. Non-null fields are bound directly; the three nullable fields (widthPercent,
    // maxWidthPercent, owner) get an explicit bindNull, and the list and map fields pass through
    // Converters first.
    protected override fun bind(statement: SQLiteStatement, entity: AdsData) {
      // Bound as 0 for an entity not yet stored, which nullif in the SQL turns into NULL.
      statement.bindLong(1, entity.key.toLong())
      statement.bindText(2, entity.id)
      statement.bindText(3, entity.url)
      // Int fields are widened to Long because SQLite statements only bind 64-bit integers; the
      // reads narrow them back with toInt.
      statement.bindLong(4, entity.online.toLong())
      statement.bindLong(5, entity.archive.toLong())
      statement.bindText(6, entity.typeSdk)
      statement.bindText(7, entity.typeIdentity)
      statement.bindLong(8, entity.typeBlock.toLong())
      statement.bindLong(9, entity.typeDevice.toLong())
      statement.bindLong(10, entity.orientation.toLong())
      statement.bindText(11, entity.code)
      // Booleans are stored as 1 or 0; the read side treats any non-zero value as true, so a
      // stored 2 would also read back as true.
      statement.bindLong(12, if (entity.enableCache) 1L else 0L)
      statement.bindLong(13, entity.window.toLong())
      // Channels are stored as a single text column; toCategory on the read side must be the
      // inverse of fromCategory for a stored row to read back with the same list.
      statement.bindText(14, __converters_1.fromCategory(entity.channels))
      statement.bindLong(15, entity.sort.toLong())
      // Copied into a local so the null check and the bind see the same value.
      val _tmpWidthPercent: Double? = entity.widthPercent
      if (_tmpWidthPercent == null) {
        statement.bindNull(16)
      } else {
        statement.bindDouble(16, _tmpWidthPercent)
      }
      val _tmpMaxWidthPercent: Double? = entity.maxWidthPercent
      if (_tmpMaxWidthPercent == null) {
        statement.bindNull(17)
      } else {
        statement.bindDouble(17, _tmpMaxWidthPercent)
      }
      // The parameter map is likewise flattened to text and rebuilt by toLinkedHashMap when read.
      statement.bindText(18, __converters_1.fromLinkedHashMap(entity.adParams))
      // A null owner is stored as SQL NULL, which the reads detect with isNull and map back to
      // null.
      val _tmpOwner: String? = entity.owner
      if (_tmpOwner == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpOwner)
      }
      statement.bindText(20, entity.typeAds)
      // Last placeholder, matching the is_send_to_monitoring column at the end of the column list.
      statement.bindLong(21, if (entity.isSendToMonitoring) 1L else 0L)
    }
  }

  /**
   * Writes the whole list in one transaction (the third argument is true), so either every item is
   * stored or, if one fails, none are, and the Completable reports the error. An empty list
   * completes without writing anything. Items are written in list order, so when two items collide
   * on a non-zero key, the later one is the row that remains.
   */
  public override fun insert(ads: List<AdsData>): Completable {
    // The lambda only captures this and the list; the SQL runs when the Completable is subscribed,
    // not when insert is called.
    val _action: (SQLiteConnection) -> Unit = { _connection -> insertAds(this, _connection, ads) }
    // Arguments are the database, false for a read-only flag because this writes, and true to run
    // the lambda inside a transaction.
    @Suppress("DEPRECATION")
    return RxRoom.createCompletable(__db, false, true, _action)
  }

  /**
   * Empties the ads table in a transaction; every Flowable from this DAO watches the same table
   * and, after the delete, reads back an empty list.
   */
  public override fun delete(): Completable {
    val _action: (SQLiteConnection) -> Unit = { _connection -> deleteAllAds(_connection) }
    @Suppress("DEPRECATION")
    return RxRoom.createCompletable(__db, false, true, _action)
  }

  /**
   * Emits the rows whose type_ads is 'default_target', sorted by sort. The list is empty, never
   * null, when nothing matches, and it is emitted again whenever Room reports a change to the ads
   * table.
   */
  public override fun getAllTargetPrerolls(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryAllTargetPrerolls(this, _connection)
    }
    // false means the query lambda runs outside a transaction; arrayOf("ads") is the set of tables
    // whose changes make RxRoom rerun it.
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Emits both 'midroll_target' and 'midroll' rows in one list ordered by sort, so the two kinds
   * interleave according to their sort values.
   */
  public override fun getAllMidrolls(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryAllMidrolls(this, _connection)
    }
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Emits 'default' and 'default_target' rows together, ordered by sort, as one list.
   */
  public override fun getAllWithTarget(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryAllWithTarget(this, _connection)
    }
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Emits only 'midroll_target' rows; getAllMidrolls returns these plus the 'midroll' rows.
   */
  public override fun getTargetMidrolls(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryTargetMidrolls(this, _connection)
    }
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Emits only 'default' rows, without the 'default_target' ones that getAllWithTarget adds.
   */
  public override fun getAllDefaultAds(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryAllDefaultAds(this, _connection)
    }
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Narrows the rows of getAllWithTarget to those whose typeSdk is 'teletarget'.
   */
  public override fun getHbbTeletarget(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryHbbTeletarget(this, _connection)
    }
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Emits the rows whose type_ads is 'banner', which none of the other queries return.
   */
  public override fun getBanners(): Flowable<List<AdsData>> {
    val _action: (SQLiteConnection) -> List<AdsData> = { _connection ->
      queryBanners(this, _connection)
    }
    @Suppress("DEPRECATION")
    return RxRoom.createFlowable(__db, false, arrayOf("ads"), _action)
  }

  /**
   * Holds the SQL and mapping for every DAO method; the functions take the DAO instance as a
   * parameter to reach its adapter and converters, since companion members have no instance of
   * their own.
   */
  public companion object {
    /**
     * Lists the converter classes Room must register with the database for this DAO to work;
     * findConverterFromDatabase later fetches the instance of exactly this class.
     */
    public fun getRequiredConverters(): List<KClass<out Any>> = listOf(Converters::class)

    /**
     * Runs the SELECT on the connection handed over by RxRoom and maps every returned row to an
     * AdsData. The query has no bound arguments, so the SQL text alone fixes the result. Any
     * exception from a column lookup or a converter stops the mapping, closes the statement, and
     * propagates to the Flowable as an error.
     */
    private fun queryAllTargetPrerolls(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // Rows with equal sort values come back in no order guaranteed by SQL, so callers should not
      // rely on ties keeping a stable order.
      val _sql: String = "SELECT * FROM ads WHERE ads.type_ads = 'default_target' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try block makes sure the finally clause closes the prepared statement on both the
      // normal return and any exception.
      try {
        // Columns are located by name once, before the loop, so the order of columns that SELECT *
        // returns does not matter. A column missing from the table throws here, before any row is
        // read.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        // Starts empty, so a query that matches nothing returns an empty list rather than null.
        val _result: MutableList<AdsData> = mutableListOf()
        // step advances to the next row and returns false after the last one, ending the loop;
        // each pass builds exactly one AdsData.
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          // toInt keeps only the low 32 bits of the stored long; for example, a stored 4294967297
          // reads back as 1.
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          // online and archive come back as plain ints; the mapping does not check their range.
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          // Any non-zero value reads as true; only 0 gives false.
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          // The channel text is parsed by the shared Converters instance; a malformed value fails
          // the whole read, since there is no per-row recovery.
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          // Only widthPercent, maxWidthPercent and owner are checked for NULL; the other columns
          // are read straight into non-null fields.
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          // The map is rebuilt from the stored text by the same Converters instance used for
          // writing.
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          // Read from the column named is_send_to_monitoring, which differs from the Kotlin field
          // name isSendToMonitoring; both the column list in the adapter and this lookup use the
          // column name.
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          // Arguments are positional and follow the same order as the insert column list; the
          // AdsData constructor must keep that parameter order or fields would be swapped silently
          // where the types match.
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        // Runs once per query, after the last row or after any failure.
        _stmt.close()
      }
    }

    /**
     * Same row mapping as queryAllTargetPrerolls; only the WHERE clause differs.
     */
    private fun queryTargetMidrolls(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // Selects only 'midroll_target'; the string match must be exact, so any other spelling in
      // type_ads is not returned.
      val _sql: String = "SELECT * FROM ads WHERE ads.type_ads = 'midroll_target' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _result: MutableList<AdsData> = mutableListOf()
        // The same per-row mapping as in the other queries; a change to AdsData or to the table
        // columns has to be repeated in all seven loops.
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Serves getAllMidrolls with the same mapping as the other queries.
     */
    private fun queryAllMidrolls(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // The two OR terms together return the union of the midroll kinds, and the single ORDER BY
      // sorts across both.
      val _sql: String = "SELECT * FROM ads WHERE ads.type_ads = 'midroll_target' OR ads.type_ads = 'midroll' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _result: MutableList<AdsData> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Serves getAllWithTarget; the query differs from queryAllDefaultAds only by also accepting
     * 'default_target'.
     */
    private fun queryAllWithTarget(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // Combines 'default' and 'default_target' rows, so a change in either kind triggers and
      // shapes the same emission.
      val _sql: String = "SELECT * FROM ads WHERE ads.type_ads = 'default' OR ads.type_ads = 'default_target' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _result: MutableList<AdsData> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Serves getAllDefaultAds with the shared mapping.
     */
    private fun queryAllDefaultAds(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // Matches 'default' alone; 'default_target' rows are excluded here.
      val _sql: String = "SELECT * FROM ads WHERE ads.type_ads = 'default' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _result: MutableList<AdsData> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Serves getHbbTeletarget; its WHERE clause is the only one that filters on typeSdk as well as
     * type_ads.
     */
    private fun queryHbbTeletarget(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // The parentheses matter: AND binds tighter than OR, so without them every 'default' row
      // would match regardless of typeSdk, and only the 'default_target' rows would be limited to
      // 'teletarget'.
      val _sql: String = "SELECT * FROM ads WHERE (ads.type_ads = 'default' OR ads.type_ads = 'default_target') AND ads.typeSdk = 'teletarget' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _result: MutableList<AdsData> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Serves getBanners with the shared mapping.
     */
    private fun queryBanners(impl: AdsDao_Impl, _connection: SQLiteConnection): List<AdsData> {
      // Banner rows come back in sort order like every other kind.
      val _sql: String = "SELECT * FROM ads WHERE ads.type_ads = 'banner' ORDER BY sort"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfOnline: Int = getColumnIndexOrThrow(_stmt, "online")
        val _columnIndexOfArchive: Int = getColumnIndexOrThrow(_stmt, "archive")
        val _columnIndexOfTypeSdk: Int = getColumnIndexOrThrow(_stmt, "typeSdk")
        val _columnIndexOfTypeIdentity: Int = getColumnIndexOrThrow(_stmt, "typeIdentity")
        val _columnIndexOfTypeBlock: Int = getColumnIndexOrThrow(_stmt, "typeBlock")
        val _columnIndexOfTypeDevice: Int = getColumnIndexOrThrow(_stmt, "typeDevice")
        val _columnIndexOfOrientation: Int = getColumnIndexOrThrow(_stmt, "orientation")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfEnableCache: Int = getColumnIndexOrThrow(_stmt, "enableCache")
        val _columnIndexOfWindow: Int = getColumnIndexOrThrow(_stmt, "window")
        val _columnIndexOfChannels: Int = getColumnIndexOrThrow(_stmt, "channels")
        val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
        val _columnIndexOfWidthPercent: Int = getColumnIndexOrThrow(_stmt, "widthPercent")
        val _columnIndexOfMaxWidthPercent: Int = getColumnIndexOrThrow(_stmt, "maxWidthPercent")
        val _columnIndexOfAdParams: Int = getColumnIndexOrThrow(_stmt, "adParams")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfTypeAds: Int = getColumnIndexOrThrow(_stmt, "type_ads")
        val _columnIndexOfIsSendToMonitoring: Int = getColumnIndexOrThrow(_stmt, "is_send_to_monitoring")
        val _result: MutableList<AdsData> = mutableListOf()
        while (_stmt.step()) {
          val _item: AdsData
          val _tmpKey: Int
          _tmpKey = _stmt.getLong(_columnIndexOfKey).toInt()
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpOnline: Int
          _tmpOnline = _stmt.getLong(_columnIndexOfOnline).toInt()
          val _tmpArchive: Int
          _tmpArchive = _stmt.getLong(_columnIndexOfArchive).toInt()
          val _tmpTypeSdk: String
          _tmpTypeSdk = _stmt.getText(_columnIndexOfTypeSdk)
          val _tmpTypeIdentity: String
          _tmpTypeIdentity = _stmt.getText(_columnIndexOfTypeIdentity)
          val _tmpTypeBlock: Int
          _tmpTypeBlock = _stmt.getLong(_columnIndexOfTypeBlock).toInt()
          val _tmpTypeDevice: Int
          _tmpTypeDevice = _stmt.getLong(_columnIndexOfTypeDevice).toInt()
          val _tmpOrientation: Int
          _tmpOrientation = _stmt.getLong(_columnIndexOfOrientation).toInt()
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpEnableCache: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnableCache).toInt()
          _tmpEnableCache = _tmp != 0
          val _tmpWindow: Int
          _tmpWindow = _stmt.getLong(_columnIndexOfWindow).toInt()
          val _tmpChannels: List<Int>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfChannels)
          _tmpChannels = impl.__converters_1.toCategory(_tmp_1)
          val _tmpSort: Int
          _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
          val _tmpWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfWidthPercent)) {
            _tmpWidthPercent = null
          } else {
            _tmpWidthPercent = _stmt.getDouble(_columnIndexOfWidthPercent)
          }
          val _tmpMaxWidthPercent: Double?
          if (_stmt.isNull(_columnIndexOfMaxWidthPercent)) {
            _tmpMaxWidthPercent = null
          } else {
            _tmpMaxWidthPercent = _stmt.getDouble(_columnIndexOfMaxWidthPercent)
          }
          val _tmpAdParams: Map<String, String>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfAdParams)
          _tmpAdParams = impl.__converters_1.toLinkedHashMap(_tmp_2)
          val _tmpOwner: String?
          if (_stmt.isNull(_columnIndexOfOwner)) {
            _tmpOwner = null
          } else {
            _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          }
          val _tmpTypeAds: String
          _tmpTypeAds = _stmt.getText(_columnIndexOfTypeAds)
          val _tmpIsSendToMonitoring: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsSendToMonitoring).toInt()
          _tmpIsSendToMonitoring = _tmp_3 != 0
          _item = AdsData(_tmpKey,_tmpId,_tmpUrl,_tmpOnline,_tmpArchive,_tmpTypeSdk,_tmpTypeIdentity,_tmpTypeBlock,_tmpTypeDevice,_tmpOrientation,_tmpCode,_tmpEnableCache,_tmpWindow,_tmpChannels,_tmpSort,_tmpWidthPercent,_tmpMaxWidthPercent,_tmpAdParams,_tmpOwner,_tmpTypeAds,_tmpIsSendToMonitoring)
          _result.add(_item)
        }
        return _result
      } finally {
        _stmt.close()
      }
    }

    /**
     * Called from the insert Completable inside its transaction; the adapter binds each item in
     * turn on this connection.
     */
    private fun insertAds(impl: AdsDao_Impl, _connection: SQLiteConnection, items: List<AdsData>): Unit {
      // The connection comes from RxRoom, so this helper runs only within the lambda that RxRoom
      // executes.
      impl.__insertAdapterOfAdsData.insert(_connection, items)
    }

    /**
     * Removes every row of ads, whatever its type_ads; there is no filtered variant.
     */
    private fun deleteAllAds(_connection: SQLiteConnection) {
      val _sql: String = "DELETE FROM ads"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE returns no rows, so one step executes it in full; the returned value is
        // ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }

    /**
     * Fetches the Converters instance that Room registered for this database; used only by the
     * lazy __converters field.
     */
    private fun RoomDatabase.findConverterFromDatabase(): Converters {
      val db: RoomDatabase = this@findConverterFromDatabase
      // A database built without a Converters instance fails here with IllegalStateException, on
      // the first bind or read that needs a converter.
      return db.getTypeConverter(Converters::class) ?: error("Required value was null.")
    }
  }
}
