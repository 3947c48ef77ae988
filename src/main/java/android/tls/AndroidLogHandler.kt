package android.tls

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlin.math.min

object AndroidLogHandler : Handler() {
    override fun publish(record: LogRecord) {
        val loggerName = record.loggerName
        val androidLevel = when {
           // WARNING and SEVERE map to WARN. Everything below INFO maps to DEBUG.
           record.level.intValue() > Level.INFO.intValue() -> Log.WARN
            record.level.intValue() == Level.INFO.intValue() -> Log.INFO
            else -> Log.DEBUG
        }

        var message = record.message
        val throwable: Throwable? = record.thrown

        // Unmapped logger names are cut to 23 characters, the Android log tag limit.
        val tag = LogTags.tagMap.getOrElse(loggerName) {
            loggerName.take(23)
        }

        // The stack trace is appended and split only when this tag and level would actually be
        // logged.
        if (Log.isLoggable(tag, androidLevel)) {
            message += buildString {
                throwable?.let {
                    append("\n")
                    append(Log.getStackTraceString(it))
                }
            }

            // Log each line separately, split into chunks of at most 4000 characters.
            var idx = 0
            val maxLength = message.length

            // Each newline ends a line, and idx++ skips it. A 9000-character line with no newline
            // prints as chunks of 4000, 4000 and 1000.
            while (idx < maxLength) {
                var newline = message.indexOf('\n', idx)
                newline = if (newline == -1) maxLength else newline
                do {
                    val end = min(newline, idx + 4000)
                    val part = message.substring(idx, end)
                    Log.println(androidLevel, tag, part)
                    idx = end
                } while (idx < newline)
                idx++
            }
        }
    }

    override fun flush() {}
    override fun close() {}
}
