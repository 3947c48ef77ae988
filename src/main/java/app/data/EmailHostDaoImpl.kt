/*
 * Stores EmailHost rows in the email_host table through Room. The insertion adapter and the shared
 * DELETE statement are built once in init and reused. insertAll and deleteAll each run in their
 * own transaction, and replaceAll opens an outer one so the delete and the insert commit or roll
 * back together. getAll reads back every row, finding the host and id columns by name.
 */
package app.data

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement

class EmailHostDaoImpl(
    private val __db: RoomDatabase
) : EmailHostDao() {
    private val __insertionAdapterOfEmailHost: EntityInsertionAdapter<EmailHost>

    private val __preparedStmtOfDeleteAll: SharedSQLiteStatement

    init {
        this.__insertionAdapterOfEmailHost = object : EntityInsertionAdapter<EmailHost>(__db) {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `email_host` (`host`,`id`) VALUES (?,nullif(?, 0))"

            override fun bind(statement: SupportSQLiteStatement, value: EmailHost) {
                if (value.host == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, value.host)
                }
                statement.bindLong(2, value.id)
            }
        }
        this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
            override fun createQuery(): String = "DELETE FROM email_host"
        }
    }

    public override fun insertAll(emailHostList: List<EmailHost>) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // All rows go in within one transaction, so if one throws, endTransaction without the
            // success mark rolls them all back.
            __insertionAdapterOfEmailHost.insert(emailHostList)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    public override fun deleteAll() {
        __db.assertNotSuspendingTransaction()
        // The reusable statement is acquired before the transaction and released in finally, after
        // endTransaction, so it is returned even if the delete throws.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
        __db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
            __preparedStmtOfDeleteAll.release(_stmt)
        }
    }

    public override fun replaceAll(emailHostList: List<EmailHost>) {
        // The beginTransaction calls in deleteAll and insertAll nest inside this one. Nothing
        // commits until this transaction ends successfully, so a failing insert also restores the
        // deleted rows.
        __db.beginTransaction()
        try {
            super@EmailHostDaoImpl.replaceAll(emailHostList)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    public override fun getAll(): List<EmailHost> {
        val _sql: String = "SELECT * FROM email_host"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
            val _cursorIndexOfHost: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "host")
            // Both column positions are resolved by name once, before the loop, and a missing
            // column throws at that point.
            val _cursorIndexOfId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
            val _result: MutableList<EmailHost> = ArrayList<EmailHost>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: EmailHost
                val _tmpHost: String?
                if (_cursor.isNull(_cursorIndexOfHost)) {
                    _tmpHost = null
                } else {
                    _tmpHost = _cursor.getString(_cursorIndexOfHost)
                }
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                // A NULL host column throws at the non-null assertion, because EmailHost.host is
                // non-null.
                _item = EmailHost(_tmpHost!!, _tmpId)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
