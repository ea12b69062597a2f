/*
 * Persists an auto-pause setting in the auto_pause table and exposes it as a coroutine Flow, while
 * writes are RxJava Completables that run in a transaction once subscribed. The enabled flag is
 * stored as 0 or 1 and read back as true for any non-zero value. After clear removes every row,
 * the Flow emits null.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement

import io.reactivex.Completable

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

import alnera.ru.domain.models.config.AutoPause

internal class AutoPauseDao_Impl(
    __db: RoomDatabase,
) : AutoPauseDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfAutoPause: EntityInsertAdapter<AutoPause>

    init {
        this.__db = __db
        this.__insertAdapterOfAutoPause = object : EntityInsertAdapter<AutoPause>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `auto_pause` (`id`,`enabled`,`inactivity_hours`) VALUES (?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: AutoPause) {
                statement.bindLong(1, entity.id)
                // SQLite has no boolean type, so enabled is written as the integer 1 or 0.
                val _tmp: Int = if (entity.enabled) 1 else 0
                statement.bindLong(2, _tmp.toLong())
                statement.bindLong(3, entity.inactivityHours)
            }
        }
    }

    /**
     * Because of INSERT OR REPLACE, a row that collides on a key of auto_pause is overwritten
     * instead of making the insert fail.
     */
    public override fun insert(autoPause: AutoPause): Completable =
        RxRoom.createCompletable(__db, false, true) { _connection ->
            __insertAdapterOfAutoPause.insert(_connection, autoPause)
        }

    public override fun getAutoPause(): Flow<AutoPause?> {
        val _sql: String = "SELECT * FROM auto_pause"
        // The Flow runs the query again after each change to auto_pause. Only the first row
        // returned is mapped, so with several rows the result depends on the order SQLite returns
        // them in; an empty table yields null.
        return createFlow(__db, false, arrayOf("auto_pause")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
                val _columnIndexOfInactivityHours: Int = getColumnIndexOrThrow(_stmt, "inactivity_hours")
                val _result: AutoPause?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpEnabled: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
                    // For example, a stored 2 would also read as enabled, since only 0 maps to
                    // false.
                    _tmpEnabled = _tmp != 0
                    val _tmpInactivityHours: Long
                    _tmpInactivityHours = _stmt.getLong(_columnIndexOfInactivityHours)
                    _result = AutoPause(_tmpId,_tmpEnabled,_tmpInactivityHours)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun clear(): Completable {
        val _sql: String = "DELETE FROM auto_pause"
        return RxRoom.createCompletable(__db, false, true) { _connection ->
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
