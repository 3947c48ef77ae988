package app.log

import java.io.File

/**
 * Where a logger's records go.
 */
interface LogSink {
    fun log(logRecord: LogRecord2, append: Boolean, logFile: File)
}
