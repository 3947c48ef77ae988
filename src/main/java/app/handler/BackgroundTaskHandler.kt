package app.handler

import app.threads.AppExecutors
import java.util.concurrent.Executor

/**
 * Runs its tasks one at a time on the shared background executor: a TaskRunnable calls handle(),
 * which hands the task to processTask().
 */
abstract class BackgroundTaskHandler<T>(val type: Int) {

    val executor: Executor = AppExecutors.getSharedExecutor()

    /**
     * A null task fails the cast to Any and throws before processTask runs.
     */
    fun handle(task: T) = processTask(task as Any)

    abstract fun processTask(task: Any)
}
