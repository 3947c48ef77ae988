package http

import java.io.File

/**
 * Settings of one app.http.coroutine request; the timeouts are in milliseconds.
 */
class RequestConfig<T>(val url: String, val method: String) {
    var headers: HashMap<String, String>? = null
    var encodeAsQuery = false
    var formFields: Map<String, String>? = null
    var downloadFile: File? = null
    /**
     * 20_000 ms is 20 seconds, the same for connect, read and write.
     */
    var connectTimeout = 20_000L
    var readTimeout = 20_000L
    var writeTimeout = 20_000L
}
