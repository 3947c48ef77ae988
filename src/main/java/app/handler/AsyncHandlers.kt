package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null

fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            // createAsync is static, hence the null receiver. Its messages are not held back by
            // sync barriers.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        }
        // Before API 28 the async constructor is hidden, so it is looked up reflectively
        try {
            return Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            ).newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
        }
    }
    // Reached when async is false or the hidden constructor is absent. Only NoSuchMethodException
    // falls through here; other reflective failures propagate.
    return Handler(looper)
}

// Main-thread dispatcher, or null when it cannot be created
private val handlerDispatcher: HandlerDispatcher? =
    runCatching { createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher() }.getOrNull()
