package callbacks

/**
 * Delivers an error to the callback when run (posted to the main thread by the server layer).
 */
class ErrorReport(
    private val callback: ResultCallback,
    private val errorType: String,
    private val errorMsg: String
) : () -> Unit {
    /**
     * Passes both strings to onError unchanged, at the moment it is invoked.
     */
    override fun invoke() = callback.onError(errorType, errorMsg)
}
