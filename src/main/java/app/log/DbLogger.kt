/*
 * Stores log records in LogDatabase, in two tables. logMessage, log and write fill a record and
 * add it to the capped logger_tmp table through TrimInsertAction. saveRecord, reached from
 * BaseLogger.writeRecord, adds records to the logger table through InsertRecordAction. Both paths
 * lock on LogDatabase, report failures through CrashLogger, and recycle the record once the insert
 * is done.
 */
package app.log

import android.os.Build
import app.api.ApiLog
import com.syretor.android.framework.SyretorApplication

object DbLogger : BaseLogger() {
    val instance get() = this

    fun log(message: String) = logMessage(message)

    fun write(message: String) = logMessage(message)

    /** An info line of the api log, as "[info]api-<tag>, <msg>". */
    fun i(tag: String, msg: String) = ApiLog.info(tag, msg)

    /** A warning line of the api log, as "[warn]api-<tag>, <msg>". */
    fun w(tag: String, msg: String) = ApiLog.warn(tag, msg)

    /**
     * Unlike writeRecord, this does not skip an empty message, and type defaults to an empty
     * string.
     */
    fun logMessage(
        message: String,
        type: String = "",
        time: Long = System.currentTimeMillis()
    ) {
        val application = SyretorApplication.getApplication()
        LogRecord.createInstance().also {
            it.type = type
            it.time = formatTime(time)
            it.message = message
            it.versionCode = try {
                val pi = application.packageManager.getPackageInfo(
                    application.getPackageName(),
                    0
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pi.longVersionCode
                } else {
                    pi.versionCode.toLong()
                }
            } catch (e: Exception) {
                0L
            }
            it.appLocale = application.getCurrentLanguage()
            it.processName = getProcessName()
            it.processId = android.os.Process.myPid()
            it.ext = ""
            // Locking on LogDatabase keeps the cached row count in tmpLogCount and the trim-then-insert
            // on logger_tmp from interleaving across threads.
            synchronized(LogDatabase) {
                try {
                    // Keeps logger_tmp near 10000 rows; TrimInsertAction trims only once the table
                    // has grown more than 10% past that.
                    LogDatabase.useDB(TrimInsertAction(10000, it))
                } catch (e: Exception) {
                    CrashLogger.logError(
                        "LogDatabase",
                        "addTmpLog() fail: ${CrashLogger.stackTraceToString(e)}"
                    )
                }
            }
            // Runs after the locked block, whether the insert succeeded or failed, so the action
            // has finished reading the record's fields.
            it.recycle()
        }
    }

    /**
     * Reached through writeRecord; records go to the logger table, which this class never trims.
     */
    override fun saveRecord(logRecord: LogRecord) {
        synchronized(LogDatabase) {
            try {
                LogDatabase.useDB(InsertRecordAction(logRecord))
            } catch (e: Exception) {
                CrashLogger.logError(
                    "LogDatabase",
                    "addLog() fail: ${CrashLogger.stackTraceToString(e)}"
                )
            }
        }
        logRecord.recycle()
    }
}
