package crash

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Stand-in for the IActivityManager hook (installed on API 24 to 28 only): every call goes
 * unchanged to the real IActivityManager.
 */
class IActivityManagerHandler(private val base: Any) : InvocationHandler {

    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        try {
            // Methods without arguments come with null args, which become an empty array.
            return method.invoke(base, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            // Rethrows the real exception, so callers see the same type as without the proxy.
            throw e.targetException
        }
    }
}
