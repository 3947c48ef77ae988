/*
 * Adds a LogRecord to logger_tmp and keeps that table close to maxCount rows. The row count is
 * cached in LogDatabase.tmpLogCount rather than counted on every insert. DbLogger.logMessage runs
 * this under a lock on LogDatabase.
 */
package app.log

import android.database.sqlite.SQLiteDatabase
import app.db.DbUtils

class TrimInsertAction(private val maxCount: Int, private val record: LogRecord) :
    Function1<SQLiteDatabase, Boolean> {
    override fun invoke(db: SQLiteDatabase): Boolean {
        // tmpLogCount caches the logger_tmp row count; 0 means not counted yet, so an empty table is
        // recounted until a row is added.
        if (LogDatabase.tmpLogCount == 0) {
            LogDatabase.tmpLogCount =
                DbUtils.query(
                    db,
                    "logger_tmp"
                ).exec<Int>(CountCursorAction)
        }
        val count = LogDatabase.tmpLogCount
        // Once the table holds more than 10% over maxCount, drop the oldest rows down to maxCount
        if (count > maxCount) {
            // Example with maxCount 10000: 11001 rows gives 10.01, so the table is trimmed; 11000
            // rows gives exactly 10.0, so it is not.
            val diffRatio = ((count - maxCount).toFloat() / maxCount * 100.0f)
            if (diffRatio > 10.0f) {
                val query = DbUtils.query(
                    db,
                    "logger_tmp"
                ).also {
                    // The limit is the excess row count, 1001 in that example; LastIdAction takes
                    // the id of the last row in that window, and every id up to it is deleted.
                    it.limit = (LogDatabase.tmpLogCount - maxCount).toString()
                }
                DbUtils.delete(
                    db,
                    "logger_tmp",
                    "id<=" + query.execEx<Long>(LastIdAction)
                )
                // The cache is set to maxCount, on the assumption that the delete removed exactly
                // the excess rows.
                LogDatabase.tmpLogCount = maxCount
            }
        }
        val inserted = DbUtils.insert(
            db,
            "logger_tmp",
            "type" to record.type,
            "time" to record.time,
            "message" to record.message,
            "version" to record.versionCode,
            "app_locale" to record.appLocale,
            "process_name" to record.processName,
            "process_id" to record.processId,
            "ext" to record.ext
        )
        if (inserted < 0) {
            throw Exception("id=$inserted")
        } else {
            // The cache grows only after a successful insert, so a failed insert leaves the count
            // unchanged.
            LogDatabase.tmpLogCount = LogDatabase.tmpLogCount + 1
            return true
        }
    }
}
