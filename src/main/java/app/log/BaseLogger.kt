/*
 * Gathers the app's log output and passes each record to a subclass through saveRecord. The
 * subclass decides where the record is stored. logRecord and logThrowable both lead into
 * writeRecord, which fills a LogRecord with the message, the formatted time, the package version
 * code, the locale, the process name and the pid. The shared helpers build paths under the app
 * storage root, format times in a fixed zone, render stack traces and find the process name.
 * logWarn and logError use a caller frame from createStackInfo as the android.util.Log tag.
 */
package app.log

import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import app.storage.AppStorage
import com.syretor.android.framework.SyretorApplication
import android.app.ActivityManager
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Base for the app loggers: the level methods prefix a caller frame only when enabled is set;
 * logRecord and logThrowable hand a LogRecord to the subclass's saveRecord.
 */
abstract class BaseLogger {
    /**
     * This flag only gates the Log calls; records sent through logRecord and logThrowable are
     * saved whether it is set or not.
     */
    var enabled = false

    /**
     * Same as makeFile with the fixed directory name "log".
     */
    fun getLogDir(fileName: String? = null, reset: Boolean = false): File {
        return makeFile("log", fileName, reset)
    }

    fun getFile(dirName: String, fileName: String? = null, reset: Boolean = false): File {
        return makeFile(dirName, fileName, reset)
    }

    /**
     * type defaults to "crash" and time to the current moment; writeRecord drops an empty line.
     */
    fun logRecord(line: String, type: String = "crash", time: Long = System.currentTimeMillis()) {
        writeRecord(line, type, time)
    }

    fun logThrowable(e: Throwable, type: String = "crash", time: Long = System.currentTimeMillis()) {
        // The printed trace, including any cause chain, becomes the record's message.
        val record = stackTraceToString(e)
        writeRecord(record, type, time)
    }

    fun logWarn(tag: String, msg: String) {
        // Depth 4 picks the frame of whoever called logWarn; the frame is looked up even when
        // logging is disabled.
        val stackInfo = createStackInfo(4, tag)
        if (this.enabled) {
            Log.w(stackInfo.toString(), msg)
        }
    }

    fun logDebug(tag: String, msg: String) {
        val stackInfo = createStackInfo(4, tag)
        if (this.enabled) {
            stackInfo.toString()
        }
    }

    fun logDebugMessage(msg: String) {
        val stackInfo = createStackInfo(4, "")
        if (this.enabled) {
            stackInfo.toString()
        }
    }

    fun logInfo(tag: String, msg: String) {
        val stackInfo = createStackInfo(4, tag)
        if (this.enabled) {
            stackInfo.toString()
        }
    }

    fun logError(tag: String, msg: String) {
        val stackInfo = createStackInfo(4, tag)
        if (this.enabled) {
            Log.e(stackInfo.toString(), msg)
        }
    }

    /**
     * Returns the directory [dirName] under the app storage root, or the file [fileName] inside it.
     * With [reset] an existing file is deleted, otherwise a missing file is created.
     */
    fun makeFile(dirName: String, fileName: String?, reset: Boolean): File {
        val logDir = AppStorage.getRootDir()
        if (fileName == null) {
            // With no file name, only the directory is returned; mkdirs leaves an existing
            // directory as it is.
            return File(logDir, dirName).also { it.mkdirs() }
        }
        val outLogDir = File(logDir, dirName).also { it.mkdirs() }
        val logFile = File(outLogDir, fileName)
        // After a reset the returned File points at a path that no longer exists, so the next
        // write starts from an empty file.
        if (reset) {
            if (logFile.exists()) {
                logFile.delete()
            }
        } else if (!logFile.exists()) {
            // A failure to create the file is ignored, and the File is returned either way.
            try {
                logFile.createNewFile()
            } catch (e: Exception) {
            }
        }
        return logFile
    }

    /**
     * Tries three sources in order: the running process whose pid matches this one, then a
     * non-empty sharedUserId, then the package name. Any exception skips straight to the package
     * name.
     */
    fun getProcessName(): String {
        val context = SyretorApplication.context
        try {
            val processes = ContextCompat.getSystemService(context, ActivityManager::class.java)?.runningAppProcesses
            if (processes != null && processes.isNotEmpty()) {
                for (info in processes) {
                    if (info.pid == android.os.Process.myPid()) {
                        return info.processName
                    }
                }
            }
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val sharedUserId = info.sharedUserId
            if (sharedUserId != null && sharedUserId.isNotEmpty()) {
                return sharedUserId
            }
        } catch (e: Exception) {
        }
        return context.packageName
    }

    /**
     * On Android, frames 0 and 1 belong to the stack lookup itself, 2 to this method and 3 to the
     * level method, so depth 4 is that method's caller. getOrNull gives null when the stack is
     * shorter.
     */
    fun createStackInfo(depth: Int, tag: String): BaseLogger.StackInfo {
        val frame =
            Thread.currentThread().stackTrace.getOrNull(depth)
        return StackInfo(
            tag = tag,
            element = frame,
        )
    }


    data class StackInfo(
        val tag: String,
        val element: StackTraceElement?
    ) {
        override fun toString(): String {
            val builder = StringBuilder("[")
            // The thread id is read when toString runs, not when the StackInfo was created.
            builder.append(Thread.currentThread().id)
            if (element != null) {
                builder.append(
                    StringBuilder().append(':')
                        .append(element.methodName)
                        .append('(')
                        .append(element.fileName)
                        .append(':')
                        .append(element.lineNumber)
                        .append(')').toString()
                )
            }
            if (this.tag.length > 0) {
                builder.append(":" + this.tag)
            }
            return builder.append("]").toString()
        }
    }

    fun formatTime(millis: Long): String {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads. The output always uses GMT+8, whatever the device's zone.
        return SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS",
            Locale.US
        ).also { it.timeZone = TimeZone.getTimeZone("GMT+8:00") }.format(Date(millis))
    }

    fun stackTraceToString(throwable: Throwable?): String {
        if (throwable == null) {
            // A null throwable still yields a non-empty message, so writeRecord does not drop the
            // record.
            return "throwable is null"
        }
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        throwable.printStackTrace(printWriter)
        printWriter.flush()
        printWriter.close()
        return stringWriter.toString()
    }


    open fun writeRecord(line: String, type: String, time: Long) {
        // Empty lines are dropped here, before any package or process lookup.
        if (line.isEmpty()) {
            return
        }
        val application = SyretorApplication.getApplication()
        LogRecord.createInstance().also {
            it.type = type
            it.time = formatTime(time)
            it.message = line
            // versionCode holds the package version code, written to the "version" column. A lookup
            // failure stores 0.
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
            // The record goes to saveRecord fully filled; the subclass takes over from here.
            saveRecord(it)
        }
    }

    /**
     * DbLogger's implementation inserts the record into the logger table and then recycles it.
     */
    abstract fun saveRecord(logRecord: LogRecord)
}
