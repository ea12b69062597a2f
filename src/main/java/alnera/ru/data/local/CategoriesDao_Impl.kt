/*
 * Keeps the categories table in step with CategoriesData objects, offering two styles of read and
 * blocking writes. getCategoriesFlowable emits the whole table again after every change to
 * categories, whereas getCategories is a one-shot read-only Single. insert, update and clear use
 * performBlocking, so they hold the calling thread until their write transaction ends and belong
 * on a background thread. Rows are mapped column by column, with integer columns narrowed to Int.
 */
package alnera.ru.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RxRoom
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import io.reactivex.Flowable
import io.reactivex.Single

import kotlin.reflect.KClass

import alnera.ru.domain.models.playlist.CategoriesData

internal class CategoriesDao_Impl(
    __db: RoomDatabase,
) : CategoriesDao {
    private val __db: RoomDatabase

    /**
     * Built once in init and reused for every insert call; with INSERT OR REPLACE, a row in the
     * list that collides on a key of categories replaces the stored row instead of aborting the
     * batch.
     */
    private val __insertAdapterOfCategoriesData: EntityInsertAdapter<CategoriesData>

    init {
        this.__db = __db
        this.__insertAdapterOfCategoriesData = object : EntityInsertAdapter<CategoriesData>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `categories` (`id`,`identifier`,`ru_name`,`en_name`,`sort`,`type`) VALUES (?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: CategoriesData) {
                // id and sort are Kotlin Ints widened to Long for binding; reads narrow them back
                // with toInt, which would truncate any stored value beyond the Int range.
                statement.bindLong(1, entity.id.toLong())
                statement.bindText(2, entity.identifier)
                statement.bindText(3, entity.ruName)
                statement.bindText(4, entity.enName)
                statement.bindLong(5, entity.sort.toLong())
                statement.bindText(6, entity.type)
            }
        }
    }

    public override fun insert(categories: List<CategoriesData>) {
        // The arguments mark the call as a write and ask for a transaction, so the whole list is
        // written atomically: if any row throws, none of the list is kept.
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfCategoriesData.insert(_connection, categories)
        }
    }

    public override fun getCategoriesFlowable(): Flowable<List<CategoriesData>> {
        val _sql: String = "SELECT * FROM categories"
        // Observing categories makes Room query again and emit a new list whenever a write touches
        // the table; an empty table emits an empty list rather than completing.
        return RxRoom.createFlowable(__db, false, arrayOf("categories")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIdentifier: Int = getColumnIndexOrThrow(_stmt, "identifier")
                val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "ru_name")
                val _columnIndexOfEnName: Int = getColumnIndexOrThrow(_stmt, "en_name")
                val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _result: MutableList<CategoriesData> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CategoriesData
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpIdentifier: String
                    _tmpIdentifier = _stmt.getText(_columnIndexOfIdentifier)
                    val _tmpRuName: String
                    _tmpRuName = _stmt.getText(_columnIndexOfRuName)
                    val _tmpEnName: String
                    _tmpEnName = _stmt.getText(_columnIndexOfEnName)
                    val _tmpSort: Int
                    _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    _item = CategoriesData(_tmpId,_tmpIdentifier,_tmpRuName,_tmpEnName,_tmpSort,_tmpType)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The writes made by the default body commit together, or roll back together if it throws, and
     * this call returns only after the transaction ends.
     */
    public override fun update(categories: List<CategoriesData>) {
        // Runs the interface's default update inside a transaction.
        performBlocking(__db, false, true) { _ ->
            super@CategoriesDao_Impl.update(categories)
        }
    }

    public override fun getCategories(): Single<List<CategoriesData>> {
        val _sql: String = "SELECT * FROM categories"
        // Unlike getCategoriesFlowable, this read is marked read-only and not wrapped in a
        // transaction, and the Single emits one list at subscription without watching for later
        // changes.
        return RxRoom.createSingle(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfIdentifier: Int = getColumnIndexOrThrow(_stmt, "identifier")
                val _columnIndexOfRuName: Int = getColumnIndexOrThrow(_stmt, "ru_name")
                val _columnIndexOfEnName: Int = getColumnIndexOrThrow(_stmt, "en_name")
                val _columnIndexOfSort: Int = getColumnIndexOrThrow(_stmt, "sort")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _result: MutableList<CategoriesData> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CategoriesData
                    val _tmpId: Int
                    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
                    val _tmpIdentifier: String
                    _tmpIdentifier = _stmt.getText(_columnIndexOfIdentifier)
                    val _tmpRuName: String
                    _tmpRuName = _stmt.getText(_columnIndexOfRuName)
                    val _tmpEnName: String
                    _tmpEnName = _stmt.getText(_columnIndexOfEnName)
                    val _tmpSort: Int
                    _tmpSort = _stmt.getLong(_columnIndexOfSort).toInt()
                    val _tmpType: String
                    _tmpType = _stmt.getText(_columnIndexOfType)
                    _item = CategoriesData(_tmpId,_tmpIdentifier,_tmpRuName,_tmpEnName,_tmpSort,_tmpType)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun clear() {
        val _sql: String = "DELETE FROM categories"
        // Deletes every row in one transaction; observers of getCategoriesFlowable then receive an
        // empty list.
        performBlocking(__db, false, true) { _connection ->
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
