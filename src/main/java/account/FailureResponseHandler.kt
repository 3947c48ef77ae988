/*
 * Adapter for the request's failure callback. It holds the tag, signed parameters, result callback
 * and threading choice captured by ServerApi.post, and passes them on unchanged with the response.
 */
package account

import callbacks.ResultCallback
import http.ApiResponse
import java.util.HashMap

// Routes a failed response to ServerApi.handleFailure.
internal class FailureResponseHandler(
        private val tag: String,
        private val params: HashMap<String, String>,
        private val callback: ResultCallback,
        private val postToMainThread: Boolean
) : Function1<ApiResponse, Unit> {
    override fun invoke(response: ApiResponse) {
        ServerApi.handleFailure(tag, response, params, callback, postToMainThread)
    }
}
