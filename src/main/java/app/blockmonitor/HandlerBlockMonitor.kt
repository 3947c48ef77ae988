/*
 * Polls blockHelper.tick from a Runnable that reposts itself through handler, and stops by
 * quitting the HandlerThread and dropping every queued callback and message.
 */
package app.blockmonitor

import android.annotation.TargetApi
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
internal class HandlerBlockMonitor : BlockMonitor() {

    private var thread: HandlerThread? = null
    private var handler: Handler? = null


    //定时执行的任务，执行后通过Handler延时再次投递
    private inner class PollTask : Runnable {
        @Synchronized
        override fun run() {
            blockHelper.tick()
            // 1000L / 30 is integer division, so the delay is 33 ms; while handler is null nothing
            // is reposted.
            handler?.postDelayed(this, 1000L / 30)
        }
    }

    private val pollTask = PollTask()

    override fun stop() {
        thread?.quit()
        handler?.removeCallbacksAndMessages(null)
    }
}
