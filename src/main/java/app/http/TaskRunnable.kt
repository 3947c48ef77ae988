package app.http

import android.app.Activity
import app.handler.Handler2

/**
 * kind chooses which casts run() applies, and each secondary constructor fixes kind to match its
 * argument types. Kind 2, and any unlisted value, uses the Handler2 branch.
 * (R8 had merged datatransport and firebase-components lambdas into this class as kinds 4 to 7;
 * those library internals were not kept.)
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
                val handler = target as Handler2<Any?>
                handler.handle(arg)
            }
        }
    }

    constructor(target: Handler2<*>, arg: Any?) : this(2, target, arg)
    constructor(target: Activity, arg: () -> Unit) : this(3, target, arg)
}
