package account

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object ServerLocator {
    /**
     * SYNCHRONIZED builds exactly one ServiceContainer, even on concurrent first access.
     */
    private val lazyServer: kotlin.Lazy<ServerClient> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ServiceContainer()
    }

    /**
     * Exposes a static getter to Java callers.
     */
    @JvmStatic
    val server: ServerClient
        get() = lazyServer.value
}
