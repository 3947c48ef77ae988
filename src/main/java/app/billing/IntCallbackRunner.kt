/*
 * Binds an integer to a callback so it can run later without arguments.
 */
package app.billing

class IntCallbackRunner(private val callback: (Int) -> Unit, private val value: Int) : () -> Unit {
    override fun invoke() {
        callback.invoke(value)
    }
}
