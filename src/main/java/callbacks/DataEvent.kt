/*
 * Deferred delivery: when invoked, passes the stored data to onSuccess.
 */
package callbacks

class DataEvent<T>(private val callback: DataCallback<T>, private val data: T) : () -> Unit {
    override fun invoke() = callback.onSuccess(data)
}
