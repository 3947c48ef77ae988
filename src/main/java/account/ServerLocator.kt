/*
 * Creates one shared ServiceContainer on first read of server, under a lock, and returns it
 * thereafter.
 */
package account

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object ServerLocator {
    private val lazyServer: kotlin.Lazy<Services> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ServiceContainer()
    }

    @JvmStatic
    val server: Services
        get() = lazyServer.value
}
