/*
 * Routes app messages through a LocalBroadcastManager and passes each one to lambda callbacks
 * stored by action. init writes one shared receiver into the manager's receiver and action maps
 * under the current actionFilter. It also registers a system receiver that turns screen on/off and
 * home-key broadcasts into local actions. sendBroadcast matches an intent against the manager's
 * entries and queues a pending broadcast for the manager's handler. Delivery then reaches
 * localReceiver, which runs every callback stored for that action. The manager's action index is
 * built from actionFilter only inside init, so actions added later are not routed until init runs
 * again.
 */
package com.syretor.android.framework.message

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import localbroadcast.LocalBroadcastManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SyretorMessageManager {
    @SuppressLint("StaticFieldLeak")
    var localManager: LocalBroadcastManager? = null

    /**
     * Holds one callback list per action; CopyOnWriteArrayList lets onReceive iterate while other
     * threads add or remove callbacks.
     */
    val receiversByAction: ConcurrentHashMap<String, CopyOnWriteArrayList<(Context, Intent) -> Unit>> = ConcurrentHashMap()
    
    /**
     * The registered entry keeps whichever filter object was current at init, so assigning a new
     * filter afterwards does not change routing.
     */
    var actionFilter = IntentFilter()
    /**
     * Returns the same filter object, so changes made through it also change actionFilter.
     */
    val intentFilter get() = actionFilter
    
    val localReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent with no action looks up the empty-string key, so only callbacks stored
            // under "" receive it.
            receiversByAction[intent.action ?: ""]?.forEach { cb ->
                cb?.invoke(context, intent)
            }
        }
    }

    val sysBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    sendAction("com.syretor.android.message.event.ACTION_SYS_SCREEN_OFF")
                }
                Intent.ACTION_SCREEN_ON -> {
                    sendAction("com.syretor.android.message.event.ACTION_SYS_SCREEN_ON")
                }
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    // Dialog-close broadcasts arrive for several reasons; only the "homekey"
                    // reason extra becomes a local action.
                    if ("homekey" == intent.getStringExtra("reason")) {
                        sendAction("com.syretor.android.message.event.ACTION_SYS_HOME_KEY_CLICK")
                    }
                }
            }
        }
    }

    fun addActions(vararg action: String) {
        action.map { it.trim() }.forEach {
            // Each name is checked after trimming, so addActions("a", " a") adds "a" and then
            // throws on the second; the names added before the throw stay in the filter.
            if (actionFilter.hasAction(it)) throw IllegalStateException("this action is default action($it)")
            actionFilter.addAction(it)
        }
    }
    
    /**
     * The first lookup runs without the lock; the second check under the lock makes two threads
     * adding a new action share one list instead of one overwriting the other.
     */
    fun addCallback(action: String, callback: (Context, Intent) -> Unit) {
        (receiversByAction[action] ?: run {
            synchronized(receiversByAction) {
                receiversByAction[action] ?: run {
                    CopyOnWriteArrayList<(Context, Intent) -> Unit>().apply {
                        receiversByAction[action] = this
                    }
                }
            }
        }).add(callback)
    }
    
    /**
     * Gives null when the action has no list, otherwise whether the callback was removed; lambdas
     * compare by identity, so the same instance that was added must be passed.
     */
    fun removeCallback(action: String, callback: (Context, Intent) -> Unit) =
            receiversByAction[action]?.remove(callback)
    
    /**
     * Returns true only if at least one entry matched and a broadcast was queued; it returns false
     * before init, or when nothing matches.
     */
    fun sendBroadcast(intent: Intent): Boolean {
        var result = false
        localManager?.let { manager ->
            synchronized(manager.receivers) {
                val action = intent.action
                val type = intent.resolveTypeIfNeeded(manager.context.contentResolver)
                val data = intent.data
                val scheme = intent.scheme
                val categories = intent.categories
                
                val debug = intent.flags and Intent.FLAG_DEBUG_LOG_RESOLUTION != 0

                if (debug) Log.v(
                        "LocalBroadcastManager",
                        "Resolving type " + type + " scheme " + scheme +
                                " of intent " + intent
                )
                
                (manager.actions[intent.action])?.let { entries ->
                    if (debug) Log.v(
                            "LocalBroadcastManager",
                            "Action list: $entries"
                    )
                    
                    var receivers: ArrayList<LocalBroadcastManager.ReceiverEntry>? = null
                    for (element in entries) {
                        if (debug) Log.v(
                                "LocalBroadcastManager",
                                "Matching against filter " + element.filter
                        )
                        
                        // Skips an entry already collected in this pass, so an entry listed twice
                        // under one action is queued only once.
                        if (element.added) {
                            if (debug) Log.v(
                                    "LocalBroadcastManager",
                                    "  Filter's target already added"
                            )
                            continue
                        }
                        
                        val match = element.filter.match(
                                action, type, scheme, data,
                                categories, "LocalBroadcastManager"
                        )
                        // IntentFilter.match gives a negative NO_MATCH_* code on failure and a
                        // non-negative match mask on success.
                        if (match >= 0) {
                            if (debug) Log.v(
                                    "LocalBroadcastManager",
                                    "  Filter matched!  match=0x" +
                                            Integer.toHexString(match)
                            )
                            if (receivers == null) {
                                receivers = ArrayList()
                            }
                            receivers.add(element)
                            element.added = true
                        } else {
                            if (debug) {
                                val reason = when (match) {
                                    IntentFilter.NO_MATCH_TYPE -> "type"
                                    IntentFilter.NO_MATCH_DATA -> "data"
                                    IntentFilter.NO_MATCH_ACTION -> "action"
                                    IntentFilter.NO_MATCH_CATEGORY -> "category"
                                    else -> "unknown reason"
                                }
                                Log.v(
                                        "LocalBroadcastManager",
                                        "  Filter did not match: $reason"
                                )
                            }
                        }
                    }
                    
                    // The flags are cleared before the lock is released so that the next
                    // sendBroadcast can collect these entries again.
                    if (receivers != null) {
                        for (i in receivers.indices) {
                            receivers[i].added = false
                        }
                        manager.pendingBroadcasts.add(LocalBroadcastManager.PendingBroadcast(intent, receivers))
                        // At most one message with what = 1 stays pending; later broadcasts only
                        // append to pendingBroadcasts.
                        if (!manager.handler.hasMessages(1)) {
                            manager.handler.sendEmptyMessage(1)
                        }
                        result = true
                        // Leaves the outer let block; result is already true.
                        return@let
                    }
                }
            }
        }
        return result
    }
    
    fun sendAction(action: String) = sendBroadcast(Intent(action))

    /**
     * Releasing first keeps a repeated init from leaving localReceiver registered twice.
     */
    fun init(context: Context, clearCallbacks: Boolean) {
        release(context, clearCallbacks)
        
        val applicationContext = context.applicationContext
        
        localManager = LocalBroadcastManager.getInstance(applicationContext)
                ?.also {
                    val receiver = localReceiver
                    
                    synchronized(it.receivers) {
                        // One entry holds the whole actionFilter and is added to the list for each
                        // of its actions, so several action lists share the same entry object.
                        val entry = LocalBroadcastManager.ReceiverEntry(actionFilter, receiver)
                        
                        var filters: ArrayList<LocalBroadcastManager.ReceiverEntry>? = it.receivers[receiver]
                        if (filters == null) {
                            filters = ArrayList<LocalBroadcastManager.ReceiverEntry>(1).also { list -> it.receivers[receiver] = list }
                        }
                        filters.add(entry)
                        
                        // Reads the actions present now; for example, with two actions the entry
                        // is indexed under both.
                        for (i in 0 until actionFilter.countActions()) {
                            val action = actionFilter.getAction(i)
                            
                            var entries: ArrayList<LocalBroadcastManager.ReceiverEntry>? = it.actions[action]
                            if (entries == null) {
                                entries = ArrayList<LocalBroadcastManager.ReceiverEntry>(1).also { list -> it.actions[action] = list }
                            }
                            entries.add(entry)
                        }
                    }
                }
        
        // A registration failure is ignored, so local routing still works but no screen or
        // home-key actions are produced.
        try {
            context.applicationContext.registerReceiver(sysBroadcastReceiver, IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            })
        } catch (e: Exception) {
        }
    }

    /**
     * All steps share one try block, so an exception silently skips the rest; unregistering a
     * receiver that was never registered throws IllegalArgumentException, which is swallowed here.
     */
    fun release(context: Context, clearCallbacks: Boolean) {
        try {
            if (clearCallbacks)
                receiversByAction.clear()
            localManager?.unregisterReceiver(localReceiver)
            localManager = null
            context.applicationContext.unregisterReceiver(sysBroadcastReceiver)
        } catch (e: Exception) {
        }
    }
}
