package http

/**
 * Result of one app.http request: the response or the failure that replaced it.
 */
interface ApiResponse {
    /**
     * A canceled request is never isSuccess.
     */
    val canceled: Boolean

    /** True for a 2xx response that no exception or cancel replaced. */
    val isSuccess: Boolean

    /** The body text, read once; empty when there is none. */
    fun body(): String

    fun exception(): Throwable?

    /** The HTTP status code, or 0 without a response. */
    fun statusCode(): Int
}
