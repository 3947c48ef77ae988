package result

import http.ApiResponse
import http.HttpException
import java.io.InputStream
import okhttp3.Response

/**
 * ApiResponse of app.http: a response, a failure, or a cancel. The body is read lazily, once, so
 * a download can stream it through process() instead.
 */
class ResponseResult private constructor(
    private val response: Response?,
    private val error: Throwable?,
    override val canceled: Boolean
) : ApiResponse {
    /**
     * null until body() first runs, then the cached text.
     */
    private var text: String? = null

    constructor(e: Throwable) : this(null, e, false)
    constructor(canceled: Boolean) : this(null, null, canceled)
    constructor(response: Response) : this(response, null, false)
    /**
     * Keeps the response for its code and url, but isSuccess is false because an error is set.
     */
    constructor(message: String, response: Response) : this(response, HttpException(message), false)
    constructor(e: Exception, response: Response) : this(response, e, false)

    override val isSuccess: Boolean
        get() = error == null && !canceled && response?.isSuccessful == true

    /**
     * Synchronized so that two threads do not both read the one-shot body.
     */
    @Synchronized
    override fun body(): String = text ?: (try {
        // A failed read gives "" and that is cached, so later calls also return "".
        response?.body?.string()
    } catch (e: Exception) {
        null
    } ?: "").also { text = it }

    override fun exception(): Throwable? = error

    override fun statusCode(): Int = response?.code ?: 0

    /** Hands the body stream to the action and closes it. */
    fun process(action: (InputStream?) -> Unit) {
        // use closes the body even if the action throws. A missing body passes null.
        response?.body.use { action(it?.byteStream()) }
    }

    /**
     * The url is null when there is no response.
     */
    override fun toString(): String =
        "ResponseResult(url=${response?.request?.url}, code=${statusCode()}, canceled=$canceled, exception=$error)"
}
