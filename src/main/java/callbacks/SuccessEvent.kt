/*
 * Deferred success: when invoked, calls the stored callback's onSuccess.
 */
package callbacks

class SuccessEvent(private val callback: ApiCallback) : () -> Unit {
    override fun invoke() = callback.onSuccess()
}
