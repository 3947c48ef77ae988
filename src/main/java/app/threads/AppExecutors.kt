package app.threads

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The shared background executor. (R8 had merged Play Core and Crashlytics code into this class;
 * that part is not kept.)
 */
open class AppExecutors {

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
                    Executors.defaultThreadFactory()
                )
                // The single thread exits after 10 seconds idle and is recreated on the next task,
                // so an idle executor holds no thread.
                sharedExecutor!!.allowCoreThreadTimeOut(true)
            }
            return sharedExecutor!!
        }
    }
}
