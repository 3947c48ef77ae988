/*
 * Persists AppUpdate objects in the app_update SQLite table through Room, mapping each field to a
 * column and encoding the list and map fields as strings with the converters. Writes go through a
 * reusable insertion adapter and a shared DELETE statement, each inside its own transaction.
 * replaceAll wraps the base delete-then-insert in one more transaction, so both steps commit or
 * roll back together. getAll runs a full-table SELECT and rebuilds each object by reversing the
 * same conversions, so bind and getAll must stay symmetric.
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
import app.converter.StringListConverter
import stringmap.StringMapConverter

class AppUpdateDaoImpl(
    private val __db: RoomDatabase
) : AppUpdateDao() {
    /**
     * The converters are built once per DAO and reused for every bind and every cursor row.
     */
    private val longListConverter = LongListConverter(0)

    private val stringListConverter = StringListConverter(1)

    private val stringMapConverter = StringMapConverter()

    /**
     * Compiles the INSERT once and binds each AppUpdate into it. The twelve placeholders follow
     * the column list, so bind indices 1 to 12 must keep that order.
     */
    private val __insertionAdapterOfAppUpdate = object : EntityInsertionAdapter<AppUpdate>(__db) {
        // OR REPLACE makes a row that clashes on a unique or primary-key constraint overwrite the
        // old row instead of failing. nullif(?, 0) turns an id of 0 into NULL, so an id of 0 is
        // never stored as 0.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `app_update` (`version_code`,`version_name`,`apk_url`,`apk_md5`,`update_type`,`target_version`,`version_reversed`,`target_locale`,`locale_reversed`,`what_is_new_desc`,`what_is_new_content`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

        // Bind indices are 1-based. Each converted string that comes back null is bound as SQL
        // NULL rather than as text.
        override fun bind(statement: SupportSQLiteStatement, value: AppUpdate) {
            statement.bindLong(1, value.versionCode)
            if (value.versionName == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, value.versionName)
            }
            if (value.apkUrl == null) {
                statement.bindNull(3)
            } else {
                statement.bindString(3, value.apkUrl)
            }
            if (value.apkMd5 == null) {
                statement.bindNull(4)
            } else {
                statement.bindString(4, value.apkMd5)
            }
            // Int and Boolean values are widened to Long because integers bind through bindLong.
            statement.bindLong(5, value.updateType.toLong())
            val _tmp: String? = longListConverter.fromLongList(value.targetVersions)
            if (_tmp == null) {
                statement.bindNull(6)
            } else {
                statement.bindString(6, _tmp)
            }
            // Flags are stored as 1 or 0, and getAll reads any nonzero value back as true.
            val _tmp_1: Int = if (value.targetVersionReversed) 1 else 0
            statement.bindLong(7, _tmp_1.toLong())
            val _tmp_2: String? = stringListConverter.toJsonString(value.targetLocales)
            if (_tmp_2 == null) {
                statement.bindNull(8)
            } else {
                statement.bindString(8, _tmp_2)
            }
            val _tmp_3: Int = if (value.targetLocaleReversed) 1 else 0
            statement.bindLong(9, _tmp_3.toLong())
            val _tmp_4: String? = stringMapConverter.fromStringMap(value.whatIsNewDesc)
            if (_tmp_4 == null) {
                statement.bindNull(10)
            } else {
                statement.bindString(10, _tmp_4)
            }
            // each language's list is encoded first, then the whole map
            val _tmpContentMap = value.whatIsNewContentList.mapValues {
                stringListConverter.toJsonString(it.value)
            }
            val _tmp_5: String? = stringMapConverter.fromStringMap(_tmpContentMap)
            if (_tmp_5 == null) {
                statement.bindNull(11)
            } else {
                statement.bindString(11, _tmp_5)
            }
            statement.bindLong(12, value.id)
        }
    }

    /**
     * One DELETE statement object is kept for reuse. deleteAll acquires it and releases it again
     * after each run.
     */
    private val __preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
        override fun createQuery(): String = "DELETE FROM app_update"
    }

    /**
     * If one row throws, setTransactionSuccessful is skipped and endTransaction rolls back every
     * row of the list. Inside replaceAll, this transaction nests in the outer one.
     */
    override fun insertAll(appUpdateList: List<AppUpdate>) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __insertionAdapterOfAppUpdate.insert(appUpdateList)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun deleteAll() {
        __db.assertNotSuspendingTransaction()
        // The statement is acquired before the transaction begins and released in finally after it
        // ends, so it goes back for reuse even when the delete throws.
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

    /**
     * deleteAll and insertAll each begin their own transaction, and these nest inside this outer
     * one. Nested work commits only when the outermost transaction ends successfully, so a failed
     * insert also undoes the delete.
     */
    override fun replaceAll(appUpdateList: List<AppUpdate>) {
        __db.beginTransaction()
        try {
            // With an empty list only the delete runs, which leaves the table empty.
            super@AppUpdateDaoImpl.replaceAll(appUpdateList)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * The query has no WHERE or ORDER BY, so the list comes back in whatever order SQLite returns
     * the rows.
     */
    override fun getAll(): List<AppUpdate> {
        val _sql: String = "SELECT * FROM app_update"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here rather than on some later row.
            val _cursorIndexOfVersionCode: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code")
            val _cursorIndexOfVersionName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name")
            val _cursorIndexOfApkUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_url")
            val _cursorIndexOfApkMd5: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "apk_md5")
            val _cursorIndexOfUpdateType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_type")
            val _cursorIndexOfTargetVersions: Int = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "target_version")
            val _cursorIndexOfTargetVersionReversed: Int = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "version_reversed")
            val _cursorIndexOfTargetLocales: Int = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "target_locale")
            val _cursorIndexOfTargetLocaleReversed: Int = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "locale_reversed")
            val _cursorIndexOfWhatIsNewDesc: Int = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "what_is_new_desc")
            val _cursorIndexOfWhatIsNewContentList: Int = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "what_is_new_content")
            val _cursorIndexOfId: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "id")
            val _result: MutableList<AppUpdate> = ArrayList<AppUpdate>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: AppUpdate
                val _tmpVersionCode: Long
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String?
                if (_cursor.isNull(_cursorIndexOfVersionName)) {
                    _tmpVersionName = null
                } else {
                    _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName)
                }
                val _tmpApkUrl: String?
                if (_cursor.isNull(_cursorIndexOfApkUrl)) {
                    _tmpApkUrl = null
                } else {
                    _tmpApkUrl = _cursor.getString(_cursorIndexOfApkUrl)
                }
                val _tmpApkMd5: String?
                if (_cursor.isNull(_cursorIndexOfApkMd5)) {
                    _tmpApkMd5 = null
                } else {
                    _tmpApkMd5 = _cursor.getString(_cursorIndexOfApkMd5)
                }
                val _tmpUpdateType: Int
                _tmpUpdateType = _cursor.getInt(_cursorIndexOfUpdateType)
                val _tmpTargetVersions: List<Long>
                val _tmp: String?
                if (_cursor.isNull(_cursorIndexOfTargetVersions)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfTargetVersions)
                }
                _tmpTargetVersions = longListConverter.parseLongList(_tmp)
                val _tmpTargetVersionReversed: Boolean
                val _tmp_1: Int
                _tmp_1 = _cursor.getInt(_cursorIndexOfTargetVersionReversed)
                _tmpTargetVersionReversed = _tmp_1 != 0
                val _tmpTargetLocales: List<String>
                val _tmp_2: String?
                if (_cursor.isNull(_cursorIndexOfTargetLocales)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfTargetLocales)
                }
                _tmpTargetLocales = stringListConverter.parseStringList(_tmp_2!!)
                val _tmpTargetLocaleReversed: Boolean
                val _tmp_3: Int
                _tmp_3 = _cursor.getInt(_cursorIndexOfTargetLocaleReversed)
                _tmpTargetLocaleReversed = _tmp_3 != 0
                val _tmpWhatIsNewDesc: Map<String, String>
                val _tmp_4: String?
                if (_cursor.isNull(_cursorIndexOfWhatIsNewDesc)) {
                    _tmp_4 = null
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfWhatIsNewDesc)
                }
                _tmpWhatIsNewDesc = stringMapConverter.toStringMap(_tmp_4)
                val _tmpWhatIsNewContentList: Map<String, List<String>>
                val _tmp_5: String?
                if (_cursor.isNull(_cursorIndexOfWhatIsNewContentList)) {
                    _tmp_5 = null
                } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfWhatIsNewContentList)
                }
                // Undoes the two-step encoding from bind: the column is first decoded into a map
                // of strings, and then each value is parsed back into a list. For example, a
                // stored entry for one locale holding two lines comes back as that key mapped to a
                // two-element list.
                _tmpWhatIsNewContentList = stringMapConverter.toStringMap(_tmp_5).mapValues { stringListConverter.parseStringList(it.value) }
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                // A text column read as NULL throws here through the non-null assertions, because
                // AppUpdate takes non-null strings.
                _item = AppUpdate(_tmpVersionCode, _tmpVersionName!!, _tmpApkUrl!!, _tmpApkMd5!!, _tmpUpdateType,
                        _tmpTargetVersions, _tmpTargetVersionReversed, _tmpTargetLocales,
                        _tmpTargetLocaleReversed, _tmpWhatIsNewDesc, _tmpWhatIsNewContentList, _tmpId)
                _result.add(_item)
            }
            return _result
        } finally {
            // Closing the cursor and releasing the pooled query sit in finally, so they run
            // whether the loop returns or throws.
            _cursor.close()
            _statement.release()
        }
    }
}
