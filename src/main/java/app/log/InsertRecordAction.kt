/*
 * Inserts every field of a LogRecord as a row of the logger table.
 */
package app.log

import android.database.sqlite.SQLiteDatabase
import app.db.DbUtils

class InsertRecordAction(private val record: LogRecord) :
    Function1<SQLiteDatabase, Boolean> {
    override fun invoke(db: SQLiteDatabase): Boolean {
        val inserted = DbUtils.insert(
            db,
            "logger",
            "type" to record.type,
            "time" to record.time,
            "message" to record.message,
            "version" to record.versionCode,
            "app_locale" to record.appLocale,
            "process_name" to record.processName,
            "process_id" to record.processId,
            "ext" to record.ext
        )
        // A negative result becomes an exception carrying that value; DbLogger.saveRecord catches
        // it and reports it.
        if (inserted < 0) {
            throw Exception("id=$inserted")
        } else {
            return true
        }
    }
}
