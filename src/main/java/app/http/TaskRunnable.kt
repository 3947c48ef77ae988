package app.http

import android.app.Activity
import app.handler.BackgroundTaskHandler

/**
 * kind chooses which casts run() applies, and each secondary constructor fixes kind to match its
 * argument types. Kind 2, and any unlisted value, uses the BackgroundTaskHandler branch.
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
            else -> {
                val handler = target as BackgroundTaskHandler<Any?>
                handler.handle(arg)
            }
        }
    }

    constructor(target: BackgroundTaskHandler<*>, arg: Any?) : this(2, target, arg)
    constructor(target: Activity, arg: () -> Unit) : this(3, target, arg)
}
