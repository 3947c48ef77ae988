/*
 * Adapter for the request's success callback. It holds everything ServerApi.post captured,
 * including the error filter and onSuccess, and passes them with the response to
 * ServerApi.handleSuccess, which still checks the body for errors.
 */
package account

import callbacks.ResultCallback
import http.ApiResponse
import java.util.HashMap
import org.json.JSONObject as JsonObject

internal class SuccessResponseHandler(
        private val tag: String,
        private val params: HashMap<String, String>,
        private val callback: ResultCallback,
        private val postToMainThread: Boolean,
        private val errorFilter: Function1<JsonObject, Boolean>,
        private val onSuccess: Function1<JsonObject, Unit>
) : Function1<ApiResponse, Unit> {
    override fun invoke(response: ApiResponse) {
        ServerApi.handleSuccess(tag, response, params, callback, postToMainThread, errorFilter, onSuccess)
    }
}
