package http

/**
 * Builder of one app.http.coroutine request; execute() runs it.
 */
abstract class RequestBuilder<T>(url: String, method: String) {
    /**
     * Built at construction. The setters write into it and execute reads it.
     */
    val config = RequestConfig<T>(url, method)

    abstract suspend fun execute(): HttpResponse<T>

    abstract fun connectTimeout(timeout: Long): RequestBuilder<T>

    abstract fun headers(headers: HashMap<String, String>, encodeAsQuery: Boolean): RequestBuilder<T>

    /** The form fields of a POST. */
    fun addFormTextEntry(fields: Map<String, String>): RequestBuilder<T> {
        // Replaces any earlier fields instead of merging with them.
        config.formFields = fields
        return this
    }
}
