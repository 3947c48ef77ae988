/*
 * Gives the app one Handler on the main looper. post queues lambdas on it, and runOnMainThread
 * calls them inline when already on the main thread. Any message sent to the handler is passed to
 * every registered Callback that is still reachable.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.SoftReference

object MainThread {
    val instance get() = this

    @JvmField
    val callbacks = arrayListOf<SoftReference<Callback>>()
    @JvmField
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            synchronized(callbacks) {
                for (callback in callbacks) {
                    callback.get()?.handleMessage(msg)
                }
            }
        }
    }

    @JvmStatic
    fun addCallback(callback: Callback) = synchronized(callbacks) {
        // Callbacks are held through SoftReference, so one that has been collected is skipped in
        // handleMessage; entries are never removed from the list.
        callbacks.add(SoftReference(callback))
    }

    @JvmStatic
    fun post(r: () -> Unit) = handler.post(ActionRunnable(r,0))


    interface Callback {
        fun handleMessage(msg: Message)
    }

    @JvmStatic
    fun runOnMainThread(r: () -> Unit){
        if (Looper.myLooper() == Looper.getMainLooper()){
            r()
        }else{
            post(r);
        }
    }


}
