/*
 * Stores the config and the region, each read and written as a single row. Writes go through two
 * insert adapters whose INSERT OR REPLACE statements overwrite a clashing row. updateConfig
 * deletes first, so only the new config remains. replaceRegion runs the interface's own default
 * body inside one transaction. Reads take the first row with LIMIT 1. The Flow readers watch the
 * `config` table and query again after each change to it, while the suspend readers query once per
 * call.
 */
package alnera.ru.common.`data`.database.daos.config

import alnera.ru.common.`data`.database.entities.config.ConfigEntity
import alnera.ru.common.`data`.database.entities.config.DocumentEntityData
import alnera.ru.common.`data`.database.entities.config.RegionEntity
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room's implementation of ConfigDao over the one-row tables `config` and `region`.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ConfigDao_Impl(
  __db: RoomDatabase,
) : ConfigDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert and updateConfig, so both write the same five columns
   * in the same order.
   */
  private val __insertAdapterOfConfigEntity: EntityInsertAdapter<ConfigEntity>

  private val __insertAdapterOfRegionEntity: EntityInsertAdapter<RegionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfConfigEntity = object : EntityInsertAdapter<ConfigEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `config` (`hashSum`,`timeDiff`,`shareText`,`userAgreementUrl`,`privacyPolicyUrl`) VALUES (?,?,?,?,?)"

      // Parameter indexes follow the column list in createQuery: hashSum is 1 and privacyPolicyUrl
      // is 5; hashSum and timeDiff are always bound as values.
      protected override fun bind(statement: SQLiteStatement, entity: ConfigEntity) {
        statement.bindText(1, entity.hashSum)
        statement.bindLong(2, entity.timeDiff)
        // The three text columns may be NULL, so they go through bindNullableText rather than
        // bindText.
        bindNullableText(statement, 3, entity.shareText)
        bindNullableText(statement, 4, entity.userAgreementUrl)
        bindNullableText(statement, 5, entity.privacyPolicyUrl)
      }
    }
    this.__insertAdapterOfRegionEntity = object : EntityInsertAdapter<RegionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `region` (`code`,`name`,`regionIso3166_2`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RegionEntity) {
        // code is an Int widened to Long for binding; getRegion narrows it back with toInt.
        statement.bindLong(1, entity.code.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.regionIso3166_2)
      }
    }
  }

  /**
   * Runs as a write inside a transaction. A stored row that clashes on a key is replaced rather
   * than causing a failure.
   */
  public override suspend fun insert(configEntity: ConfigEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfConfigEntity.insert(_connection, configEntity)
  }

  public override suspend fun insertRegion(regionEntity: RegionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRegionEntity.insert(_connection, regionEntity)
  }

  /**
   * Wraps the interface's default body in one transaction, so all of its DAO calls succeed or fail
   * together.
   */
  public override suspend fun replaceRegion(region: RegionEntity): Unit = performInTransactionSuspending(__db) {
    super@ConfigDao_Impl.replaceRegion(region)
  }

  /**
   * The table holds one config: the given one replaces whatever is stored; null changes nothing.
   */
  public override fun updateConfig(configEntity: ConfigEntity?): Unit = performBlocking(__db, false, true) { _connection ->
    if (configEntity != null) {
      // INSERT OR REPLACE alone would keep a stored row whose key differs, so clearing the table
      // first leaves exactly the given config.
      _connection.execSQL("DELETE FROM config")
      __insertAdapterOfConfigEntity.insert(_connection, configEntity)
    }
  }

  /**
   * A non-suspend write that blocks the calling thread; it changes timeDiff on every stored row
   * and does nothing while the table is empty.
   */
  public override fun updateTimeDiff(newTimeDiff: Long) {
    val _sql: String = "UPDATE config SET timeDiff = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, newTimeDiff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearRegionTable() {
    val _sql: String = "DELETE FROM region"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * 0 while no config is stored.
   */
  public override fun getTimeDiffFlow(): Flow<Long> {
    // The outer SELECT always yields exactly one row, so step() needs no check and getLong(0)
    // never reads past the end.
    val _sql: String = "SELECT COALESCE((SELECT timeDiff FROM config LIMIT 1), 0)"
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        _stmt.getLong(0)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only the first row is read. Column indexes are looked up by name, and a missing column throws
   * instead of reading the wrong one.
   */
  public override suspend fun getRegion(): RegionEntity? {
    val _sql: String = "SELECT * FROM region LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRegionIso3166_2: Int = getColumnIndexOrThrow(_stmt, "regionIso3166_2")
        val _result: RegionEntity?
        if (_stmt.step()) {
          // code is stored as an integer and narrowed to Int; name and regionIso3166_2 are read as
          // non-null text.
          _result = RegionEntity(_stmt.getLong(_columnIndexOfCode).toInt(), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfRegionIso3166_2))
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
   * Read-only and outside a transaction; returns null both when the table is empty and when the
   * value is NULL.
   */
  public override suspend fun getRegionIso3166_2(): String? = performSuspending(__db, true, false) { _connection ->
    queryText(_connection, "SELECT regionIso3166_2 FROM region LIMIT 1")
  }

  public override suspend fun getHashSum(): String? = performSuspending(__db, true, false) { _connection ->
    queryText(_connection, "SELECT hashSum FROM config LIMIT 1")
  }

  /**
   * Both links are null while no config is stored.
   */
  public override fun getDocuments(): Flow<DocumentEntityData> {
    // Re-run on every change to `config`, so subscribers get fresh links after updateConfig or
    // insert.
    val _sql: String = "SELECT userAgreementUrl, privacyPolicyUrl FROM config LIMIT 1"
    return createFlow(__db, false, arrayOf("config")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) {
          // Each column is checked with isNull, so a stored NULL becomes null instead of being
          // read as text.
          DocumentEntityData(if (_stmt.isNull(0)) null else _stmt.getText(0), if (_stmt.isNull(1)) null else _stmt.getText(1))
        } else {
          DocumentEntityData(null, null)
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits again on every change to `config`; the value is null with no row or a NULL shareText.
   */
  public override fun getShareText(): Flow<String?> = createFlow(__db, false, arrayOf("config")) { _connection ->
    queryText(_connection, "SELECT shareText FROM config LIMIT 1")
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Maps a null string to SQL NULL, so nullable entity fields keep their null on a round trip.
     */
    private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
      if (value == null) {
        statement.bindNull(index)
      } else {
        statement.bindText(index, value)
      }
    }

    /** The first column of the first row, or null when there is none or it is NULL. */
    private fun queryText(_connection: SQLiteConnection, _sql: String): String? {
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        return if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
      } finally {
        _stmt.close()
      }
    }
  }
}
