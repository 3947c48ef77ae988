package app.billing

/**
 * Captures index so callback(index) can run later as a no-argument function.
 */
internal class IndexCallbackInvoker(
    private val callback: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        callback(index)
    }
}
