package http

import java.util.HashMap
import javax.net.ssl.SSLSocketFactory

/**
 * One configured request: enqueue() runs it and calls the handlers, execute() runs it on the
 * calling thread and returns the result without calling them.
 */
interface DownloadTask<Listener, Result> {
    fun setSslSocketFactory(sslSocketFactory: SSLSocketFactory): DownloadTask<Listener, Result>

    fun enqueue(): DownloadTask<Listener, Result>

    fun execute(): ApiResponse

    fun setOnFailure(failure: (ApiResponse) -> Unit): DownloadTask<Listener, Result>

    fun setParams(params: HashMap<String, String>): DownloadTask<Listener, Result>

    fun setOnSuccess(success: (Result) -> Unit): DownloadTask<Listener, Result>

    fun cancel()
}
