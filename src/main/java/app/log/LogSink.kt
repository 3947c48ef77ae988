package app.log

import java.io.File

/**
 * Where a logger's records go.
 */
interface LogSink {
    /**
     * CrashLogger always passes append as true.
     */
    fun log(logRecord: LogRecord, append: Boolean, logFile: File)
}
