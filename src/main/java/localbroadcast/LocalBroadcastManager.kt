/*
 * Keeps two registration tables and a queue of pending broadcasts, all guarded by locking on the
 * receivers map. Unregistering removes a receiver from both tables and marks its entries dead.
 * Delivery drains the queue in batches taken under the lock, then calls the receivers outside it.
 */
package localbroadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message

/**
 * In-process broadcasts, as androidx's LocalBroadcastManager, with its tables open to
 * SyretorMessageManager, which registers and sends by writing into them. Pending broadcasts are
 * delivered on the main thread (message 1).
 */
class LocalBroadcastManager private constructor(val context: Context) {

    class ReceiverEntry(val filter: IntentFilter, val receiver: BroadcastReceiver) {
        var added = false
        /**
         * Set on unregister, so a broadcast already queued skips this receiver.
         */
        var dead = false
    }

    class PendingBroadcast(val intent: Intent, val receivers: ArrayList<ReceiverEntry>)

    /**
     * One entry per registered filter. receivers maps each receiver to its entries, and actions
     * maps each action to the same entry objects.
     */
    val receivers = HashMap<BroadcastReceiver, ArrayList<ReceiverEntry>>()
    val actions = HashMap<String, ArrayList<ReceiverEntry>>()
    val pendingBroadcasts = ArrayList<PendingBroadcast>()

    /**
     * Bound to the main looper, so onReceive always runs on the main thread; message codes other
     * than 1 go to the default handling.
     */
    val handler = object : Handler(context.mainLooper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) executePendingBroadcasts() else super.handleMessage(msg)
        }
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        synchronized(receivers) {
            // An unknown receiver returns at once and changes nothing.
            val filters = receivers.remove(receiver) ?: return
            for (filter in filters) {
                filter.dead = true
                for (i in 0 until filter.filter.countActions()) {
                    val action = filter.filter.getAction(i)
                    val entries = actions[action] ?: continue
                    // Entries are removed by receiver, so all of that receiver's entries under the
                    // action go at once; an action left with no entries is dropped.
                    entries.removeAll { it.receiver == receiver }
                    if (entries.isEmpty()) actions.remove(action)
                }
            }
        }
    }

    private fun executePendingBroadcasts() {
        while (true) {
            // The queue is copied and cleared under the lock, then delivered without it, so
            // receivers may register or send. Broadcasts queued during delivery are taken by the
            // next pass, and the loop ends only when the queue is empty.
            val broadcasts = synchronized(receivers) {
                if (pendingBroadcasts.isEmpty()) return
                pendingBroadcasts.toTypedArray().also { pendingBroadcasts.clear() }
            }
            for (broadcast in broadcasts) {
                for (entry in broadcast.receivers) {
                    if (!entry.dead) entry.receiver.onReceive(context, broadcast.intent)
                }
            }
        }
    }

    companion object {
        private var instance: LocalBroadcastManager? = null

        fun getInstance(context: Context): LocalBroadcastManager = synchronized(this) {
            // Only the application context is kept, so the singleton never holds an activity.
            instance ?: LocalBroadcastManager(context.applicationContext).also { instance = it }
        }
    }
}
