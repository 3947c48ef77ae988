/*
 * Writes each crash record through a FileLogWriter to the location getLogDir gives for crash.log,
 * then recycles the record.
 */
package app.log

/** The name the billing, update and welcome code log under. */
typealias AppLogger = CrashLogger

object CrashLogger : BaseLogger() {

  fun getInstance() = this

  fun getStackTraceString(throwable: Throwable?) = stackTraceToString(throwable)

  private var writer: LogSink = FileLogWriter()

  override fun saveRecord(logRecord: LogRecord) {
    var writer = writer
    if (writer !is FileLogWriter) {
      writer = FileLogWriter().apply { this@CrashLogger.writer = this }
    }
    writer.log(logRecord, true, getLogDir("crash.log"))
    // The record goes back to LogRecord's free list, so callers must not use it after saveRecord.
    logRecord.recycle()
  }

}
