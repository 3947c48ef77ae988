package http

/**
 * Builder of one app.http.coroutine request; execute() runs it.
 */
abstract class RequestCallback<T>(url: String, method: String) {
    val config = RequestConfig<T>(url, method)

    abstract suspend fun execute(): HttpResponse<T>

    abstract fun connectTimeout(timeout: Long): RequestCallback<T>

    abstract fun headers(headers: HashMap<String, String>, encodeAsQuery: Boolean): RequestCallback<T>

    /** The form fields of a POST. */
    fun addFormTextEntry(fields: Map<String, String>): RequestCallback<T> {
        config.formFields = fields
        return this
    }
}
