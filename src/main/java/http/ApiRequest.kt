package http

import java.util.HashMap
import javax.net.ssl.SSLSocketFactory

/**
 * One configured request: enqueue() runs it and calls the handlers, execute() runs it on the
 * calling thread and returns the result without calling them.
 */
interface ApiRequest<Listener, Result> {
    /**
     * The setters return a request, so configuration calls can be chained.
     */
    fun setSslSocketFactory(sslSocketFactory: SSLSocketFactory): ApiRequest<Listener, Result>

    fun enqueue(): ApiRequest<Listener, Result>

    /**
     * Blocks until the response or failure arrives, so keep it off the main thread.
     */
    fun execute(): ApiResponse

    fun setOnFailure(failure: (ApiResponse) -> Unit): ApiRequest<Listener, Result>

    fun setParams(params: HashMap<String, String>): ApiRequest<Listener, Result>

    fun setOnSuccess(success: (Result) -> Unit): ApiRequest<Listener, Result>

    fun cancel()
}
