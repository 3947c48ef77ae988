// The class as R8 merged it: the shared executor plus Play Core/library internals. Left out of
// the build (library internals that no job reaches); the executor part is the compiled class
// beside this file.
package app.threads

import android.content.Context
import app.assetpack.t1_2
import h8.d0_2
import h8.l_2
import h8.o_2
import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import xa.c_2

open class AppExecutors : d0_2, o_2, l_2 {

    override fun b(): Any {
        val service = Executors.newSingleThreadExecutor(t1_2.a)
        // Throws NullPointerException with this message if the factory returned null.
        Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method")
        return service
    }

    /**
     * f2 and f3 are ignored; the second value is always 0f.
     */
    open fun dispatchOffset(f: Float, f2: Float, f3: Float, n: OffsetHandler) = n.onOffset(f, 0f)

    open fun parseJsonToMap(str: String): Map<String, String> {
        // mutableMapOf keeps insertion order, so entries follow the iterator's key order.
        val map = mutableMapOf<String, String>()
        val json = c_2(str)
        val keysItr = json.l()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            val value = json.i(key)
            map[key] = value
        }
        return map
    }

    override fun a(
        classLoader: Any?,
        files: List<File>,
        dexElements: List<IOException>
    ): Array<Any> {
        return c.h_2.f(
            classLoader, "makePathElements",
            Array<Any>::class.java, List::class.java, files, File::class.java, null, List::class.java, dexElements
        )
    }

    // Every file is accepted
    override fun e(zipUtil: Any?, file: File?, optimizedDirectory: File?): Boolean = true
    /**
     * True only for Preferences subclasses.
     */
    open fun isLegacy() = this is Preferences

    companion object {
        @JvmField
        var sharedExecutor: ThreadPoolExecutor? = null

        @JvmStatic
        fun getAppContext(context: Context): Context {
            val applicationContext = context.applicationContext
            // applicationContext can be null, so the given context is used instead.
            return applicationContext ?: context
        }


        @JvmStatic
        fun getSharedExecutor(): Executor {
            if (sharedExecutor == null) {
                // One thread and an unbounded queue: tasks run one at a time in submission order,
                // and submission is never rejected.
                sharedExecutor = ThreadPoolExecutor(
                    1,
                    1,
                    10,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(),
                    k8.c_2()
                )
                // The single thread exits after 10 seconds idle and is recreated on the next task,
                // so an idle executor holds no thread.
                sharedExecutor!!.allowCoreThreadTimeOut(true)
            }
            return sharedExecutor!!
        }
    }
}
