/*
 * Implements UserDao over Room. Each call runs through performSuspending on the database: insert
 * and clear as writing transactions, getUser as a read-only call outside a transaction. Insert
 * binds id and email into an INSERT OR REPLACE, so a clashing row is overwritten instead of
 * failing. getUser maps at most one row by column name, and clear deletes every row of the table.
 */
package alnera.ru.common.`data`.database.daos.user

import alnera.ru.common.`data`.database.entities.user.UserEntity
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      // REPLACE deletes any row that clashes on a unique key and then writes the new one, so
      // storing the same account twice leaves one row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user` (`id`,`email`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        // Bind indexes are 1-based and follow the column list above: 1 is id, 2 is email.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.email)
      }
    }
  }

  public override suspend fun insert(userEntity: UserEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserEntity.insert(_connection, userEntity)
  }

  public override suspend fun getUser(): UserEntity? {
    val _sql: String = "SELECT * FROM user LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so their order under SELECT * does not matter; a missing
        // column throws instead of giving wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _result: UserEntity?
        if (_stmt.step()) {
          _result = UserEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfEmail))
        } else {
          _result = null
        }
        _result
      } finally {
        // Closes the statement even when reading a column throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM user"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE finishes in one step and returns no rows, so the result of step() is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
