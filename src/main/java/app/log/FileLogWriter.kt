/*
 * Writes log records to files on a background executor, keeping one open FileChannel per file path
 * between writes. log reuses a pooled LogEntity, or makes a new one, and submits it as a type-0
 * write task. processTask writes the record and marks it as the newest task for its file. It then
 * posts a delayed main-thread message that returns the same entity. handleMessage sets the entity
 * to type 1 and submits it again. That second run closes the channel only if no newer write has
 * replaced the entity, and then puts the entity back in the pool. So a file's channel closes about
 * ten seconds after that file's last write.
 */
package app.log

import android.os.Message
import app.handler.BackgroundTaskHandler
import app.http.TaskRunnable
import app.threading.MainThread
import com.syretor.android.framework.utils.DeviceUtils
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.LinkedHashMap
import java.util.concurrent.ThreadPoolExecutor

class FileLogWriter : LogSink, BackgroundTaskHandler<Any>(1), MainThread.Callback {
    /**
     * Open channels, keyed by the absolute path of each log file.
     */
    val channels = LinkedHashMap<String, FileChannel>()
    /**
     * The newest write task for each file path; a close task acts only if it is still this entity.
     */
    val pendingLogs = LinkedHashMap<String, LogEntity>()
    /**
     * Head of a singly linked free list of spent entities, chained through next and guarded by the
     * LogEntity class lock.
     */
    var recyclePool: LogEntity? = null;

    init {
        val mainThread = MainThread.instance
        // Registering as a callback lets handleMessage receive the delayed close messages this
        // writer posts.
        mainThread.addCallback(this)
    }

    override fun log(logRecord: LogRecord, append: Boolean, logFile: File) {
        val time = logRecord.time
        val msg = logRecord.message
        val version = logRecord.versionCode
        val appLocale = logRecord.appLocale
        val processName = logRecord.processName
        val processId = logRecord.processId

        var logEntity: LogEntity?
        synchronized(LogEntity::class.java) {
            logEntity = recyclePool
            recyclePool = logEntity?.next
            logEntity?.next = null
        }
        if (logEntity == null) {
            logEntity = LogEntity(0, time, msg, version, appLocale, processName, processId, append, logFile)
        } else {
            logEntity!!.type = 0
            logEntity!!.time = time
            logEntity!!.msg = msg
            logEntity!!.version = version
            logEntity!!.appLocale = appLocale
            logEntity!!.processName = processName
            logEntity!!.processId = processId
            logEntity!!.append = append
            logEntity!!.logFile = logFile
        }
        (executor as ThreadPoolExecutor).submit(TaskRunnable(this, logEntity!!))
    }

    override fun processTask(task: Any) {
        task as LogEntity
        val key = task.logFile.absolutePath
        val type = task.type
        if (type == 0) {
            val logFile = task.logFile
            var appendFile = false
            val parentDir = logFile.parentFile
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }
            if (task.append && logFile.exists()) {
                val size = logFile.length()
                // A file is appended to only if it holds between 1 byte and just under 2 MiB
                // (2097152 bytes); an empty or larger file is started over.
                if (size >= 1 && size < 2 * 1024 * 1024) {
                    appendFile = true
                }
            }
            if (!appendFile) {
                // remove channel and delete file.
                val channel = channels.remove(logFile.absolutePath)
                if (channel != null) {
                    runCatching { channel.close() }
                }
                logFile.delete()
            }
            try {
                var channel = channels[logFile.absolutePath]
                if (channel == null) {
                    channel = FileOutputStream(logFile, true).channel
                    channels[logFile.absolutePath] = channel
                }
                if (channel != null) {
                    val sb = StringBuilder()
                    // Only a fresh file gets the device-info header and the separator before its
                    // first record.
                    if (!appendFile) {
                        sb.append(DeviceUtils.getDeviceInfo())
                        sb.append("--------------------------------\r\n")
                        sb.append("\r\n")
                    }
                    sb.append(LogFormatter.format(task.time, task.msg, task.version, task.appLocale,
                            task.processName + "-" + task.processId, "LoggerWriter"))
                    channel.write(ByteBuffer.wrap(sb.toString().toByteArray()))
                    // Forcing after each write puts the record on disk at once, so it isn't lost
                    // if the process dies before the channel closes.
                    channel.force(true)
                }
            } catch (e: Exception) {
            }
            // Overwriting the entry means an earlier task's close message for this file will no
            // longer match, so its channel stays open.
            pendingLogs[key] = task
            // close the channel once no newer write has come in for this file
            val mainThread = MainThread.instance
            val mainHandler = mainThread.handler
            val obtainMessage = mainHandler!!.obtainMessage(7902305, task)
            // The entity itself travels in the message, and handleMessage sends it back as a close
            // task after ten seconds.
            mainHandler.sendMessageDelayed(obtainMessage, 10 * 1000L)
        } else {
            val pendingTask = pendingLogs[key]
            // When a later write has replaced the pending entry, this close is skipped and the
            // newer task's own close handles the channel.
            if (task == pendingTask) {
                val channel = channels.remove(key)
                if (channel != null) {
                    runCatching { channel.close() }
                }
            }
            // Only close tasks return an entity to the pool, so an entity is not reused while its
            // close message is still waiting.
            synchronized(LogEntity::class.java) {
                task.next = recyclePool
                recyclePool = task
            }
        }

    }

    /**
     * One mutable record used both as a write task (type 0) and as the close task for that same
     * write (type 1), with next linking it into the pool.
     */
    class LogEntity(
            var type: Int,
            var time: String, var msg: String,
            var version: Long, var appLocale: String,
            var processName: String, var processId: Int,
            var append: Boolean, var logFile: File,
            var next: LogEntity? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is LogEntity) return false

            if (type != other.type) return false
            if (time != other.time) return false
            if (msg != other.msg) return false
            if (version != other.version) return false
            if (appLocale != other.appLocale) return false
            if (processName != other.processName) return false
            if (processId != other.processId) return false
            if (append != other.append) return false
            if (logFile != other.logFile) return false
            if (next != other.next) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type
            result = 31 * result + time.hashCode()
            result = 31 * result + msg.hashCode()
            result = 31 * result + version.hashCode()
            result = 31 * result + appLocale.hashCode()
            result = 31 * result + processName.hashCode()
            result = 31 * result + processId
            result = 31 * result + (if (append) 1 else 0)
            result = 31 * result + logFile.hashCode()
            result = 31 * result + (next?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LogEntity(type=$type, time=$time, msg=$msg, version=$version, appLocale=$appLocale, processName=$processName, processId=$processId, append=$append, logFile=$logFile, next=$next)"
        }
    }

    override fun handleMessage(msg: Message) {
        // Only the writer's own close code is handled here; any other message is ignored.
        if (7902305 == msg.what) {
            (msg.obj as? LogEntity)?.let {
                // Making it type 1 turns the finished write into a close request, which runs on
                // the executor and not on the main thread.
                it.type = 1
                (executor as ThreadPoolExecutor).submit(TaskRunnable(this, it))
            }
        }
    }
}
