/*
 * Abstract block monitor whose shared instance is created lazily on first access and is always a
 * HandlerBlockMonitor; blockHelper is lateinit and must be assigned before anything reads it.
 */
package app.blockmonitor

import app.log.CrashLogger
import java.util.concurrent.atomic.AtomicBoolean

internal abstract class BlockMonitor {

    lateinit var blockHelper: BlockHelper

    private val running = AtomicBoolean(false)

    //两次卡顿时间毫秒
    private var intervalMillis = 100L

    inner class BlockHelper {
        fun tick() {
            throw NullPointerException()
        }
    }

    companion object {
        private val logFile = CrashLogger.getFile("log", "block.log", false)

        val instance: BlockMonitor by lazy { HandlerBlockMonitor() }
    }

    //停止监听卡顿
    abstract fun stop()
}
