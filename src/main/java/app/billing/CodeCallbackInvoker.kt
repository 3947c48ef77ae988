package app.billing

/**
 * Captures responseCode so callback(responseCode) can run later as a no-argument function.
 */
internal class CodeCallbackInvoker(
    private val callback: (Int) -> Unit,
    private val responseCode: Int
) : () -> Unit {
    override fun invoke() {
        // Each invocation runs callback again with the same captured code.
        callback(responseCode)
    }
}
