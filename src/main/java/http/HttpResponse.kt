package http

/**
 * Result of one app.http.coroutine request.
 */
interface HttpResponse<T> {
    fun body(): T?

    fun isSuccessful(): Boolean

    /**
     * RequestResult gives 0 here when there is no response.
     */
    fun code(): Int

    fun exception(): Throwable?

    fun headers(): Map<String, List<String>>?
}
