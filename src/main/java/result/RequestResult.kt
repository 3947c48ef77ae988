/*
 * Wraps an OkHttp response, a failure, or both as an HttpResponse whose typed body is set from
 * outside; status and headers come from the response.
 */
package result

import http.HttpResponse
import okhttp3.Response

/**
 * HttpResponse of app.http.coroutine; the request fills body from the response.
 */
class RequestResult<T> private constructor(private val error: Throwable?, private val response: Response?) : HttpResponse<T> {
    var body: T? = null

    constructor(response: Response?) : this(null, response)
    constructor(e: Throwable) : this(e, null)
    constructor(e: Exception, response: Response?) : this(e as Throwable, response)

    override fun body(): T? = body

    override fun isSuccessful(): Boolean = error == null && response?.isSuccessful == true

    /**
     * 0 stands for no response, as after a failure before any reply.
     */
    override fun code(): Int = response?.code ?: 0

    override fun exception(): Throwable? = error

    override fun headers(): Map<String, List<String>>? = response?.headers?.toMultimap()
}
