/*
 * Holds one lazily built background executor shared by all callers, plus helpers that turn a flat
 * JSON object into a string map and prefer the application context over the one passed in.
 */
package app.threads

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * The shared background executor and a JSON-to-map helper.
 */
open class AppExecutors {

    /**
     * Copies every top-level key, with non-string values turned into text; malformed input makes
     * the JSONObject constructor throw.
     */
    open fun parseJsonToMap(str: String): Map<String, String> {
        val map = mutableMapOf<String, String>()
        val json = JSONObject(str)
        val keysItr = json.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            val value = json.getString(key)
            map[key] = value
        }
        return map
    }

    companion object {
        @JvmField
        var sharedExecutor: ThreadPoolExecutor? = null

        @JvmStatic
        fun getAppContext(context: Context): Context {
            val applicationContext = context.applicationContext
            return applicationContext ?: context
        }


        /**
         * Synchronized so that concurrent first calls create only one pool. One core thread, one
         * maximum thread and an unbounded queue mean tasks run one at a time, in submission order.
         */
        @JvmStatic
        @Synchronized
        fun getSharedExecutor(): Executor {
            if (sharedExecutor == null) {
                sharedExecutor = ThreadPoolExecutor(
                    1,
                    1,
                    10,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(),
                    Executors.defaultThreadFactory()
                )
                // Lets the single thread exit after 10 idle seconds; the pool stays usable and
                // starts a new thread for the next task.
                sharedExecutor!!.allowCoreThreadTimeOut(true)
            }
            return sharedExecutor!!
        }
    }
}
