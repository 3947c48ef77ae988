/*
 * Mirrors a coroutine Job's end state onto a ListenableFuture: every future method delegates to a
 * SettableFuture, and a completion handler on the job cancels it or fills it with an exception.
 */
package app.future

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job as CoroutineJob

@OptIn(InternalCoroutinesApi::class)
class JobFuture<R>(internal val job: CoroutineJob, private val underlying: SettableFuture<R> = SettableFuture.create())
    : ListenableFuture<R> by underlying {

    init {
        // onCancelling = false waits for the job's final state. invokeImmediately = true runs the
        // handler at once when the job has already finished before construction.
        job.invokeOnCompletion(onCancelling = false, invokeImmediately = true) {
            if (it == null) {
                if (!underlying.isDone) { // a normally completed job must already have set the result
                    throw IllegalArgumentException("Failed requirement.")
                }
            } else {
                if (it is CancellationException) {
                    underlying.cancel(true)
                } else {
                    // Unwraps one level, so a failure caused by an IOException reaches the
                    // future's getters as that IOException; a failure with no cause is stored as
                    // it is.
                    underlying.setException(it.cause ?: it)
                }
            }
        }
    }
}
