/*
 * Wraps a Runnable as a function that posts it to any given Handler.
 */
package app.fragment

import android.os.Handler

class HandlerPostAction(private val runnable: Runnable) : (Handler) -> Unit {
    override fun invoke(handler: Handler) {
        // Only queues the runnable; it runs later on the handler's looper thread.
        handler.post(runnable)
    }
}
