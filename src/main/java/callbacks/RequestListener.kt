package callbacks

import http.ApiResponse

/**
 * Listener of one app.http request: the parsed result, or the failed response.
 */
interface RequestListener<Result> {
    fun onSuccess(response: Result)

    /**
     * Failure carries the whole ApiResponse, not the error strings ResultCallback uses.
     */
    fun onFailure(error: ApiResponse)
}
