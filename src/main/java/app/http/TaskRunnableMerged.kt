// The class as R8 merged it: the app's runnables (kinds 2 and 3) plus datatransport and
// firebase-components lambdas. Left out of the build (library internals that no job reaches); the
// app's part is the compiled class beside this file.
package app.http

import android.app.Activity
import android.app.job.JobParameters
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import events.Event
import events.EventListener
import inject.Provider
import inject.Deferred.Completer
import app.handler.Handler2
import components.EventStore
import components.LazyProvider
import components.LazyValue

/**
 * kind chooses which casts run() applies, and each secondary constructor fixes kind to match its
 * argument types. Kind 2, and any unlisted value, uses the Handler2 branch.
 */
class TaskRunnable private constructor(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val activity = target as Activity
                val action = arg as () -> Unit
                // The action is dropped once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    action()
                }
            }
            4 -> {
                val service = target as JobInfoSchedulerService
                val jobParams = arg as JobParameters
                // false asks the scheduler not to reschedule this job.
                service.jobFinished(jobParams, false)
            }
            5 -> {
                val lazy = target as LazyProvider<Any?>
                val provider = arg as Provider<Any?>
                if (lazy.value !== LazyValue.UNINITIALIZED) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val completer: Completer<Any?>?
                synchronized(lazy) { completer = lazy.completer; lazy.completer = null; lazy.value = provider }
                completer!!.set(provider)
            }
            6 -> {
                val store = target as EventStore
                val provider = arg as Provider<Any?>
                synchronized(store) {
                    val list = store.values
                    // While values is null, providers queue in pending; afterwards each is
                    // resolved at once.
                    if (list == null) {
                        store.pending.add(provider)
                    } else {
                        list.add(provider.get())
                    }
                }
            }
            7 -> {
                val entry = target as Map.Entry<*, *>
                val data = arg as Event
                (entry.key as EventListener<Any?>).onEvent(data)
            }
            else -> {
                val handler = target as Handler2<Any?>
                handler.handle(arg)
            }
        }
    }

    constructor(target: Handler2<*>, arg: Any?) : this(2, target, arg)
    constructor(target: Activity, arg: () -> Unit) : this(3, target, arg)
    constructor(target: JobInfoSchedulerService, arg: JobParameters) : this(4, target, arg)
    constructor(target: LazyProvider<*>, arg: Provider<*>) : this(5, target, arg)
    constructor(target: EventStore, arg: Provider<*>) : this(6, target, arg)
    constructor(target: Map.Entry<*, *>, arg: Event) : this(7, target, arg)
}
