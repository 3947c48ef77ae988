/*
 * Sends POST requests; parseResponse wraps the response in a ResponseResult and, unless
 * simulating, delivers it as a result or an error, returning it either way.
 */
package app.http

import http.ApiResponse
import okhttp3.Response as HttpResponse
import callbacks.RequestListener
import result.ResponseResult

class PostRequest(url: String) : BaseRequest<RequestListener<ApiResponse>, ApiResponse>(url, "POST") {

    override fun parseResponse(response: HttpResponse, simulate: Boolean): ApiResponse {
        val result = ResponseResult(response)
        if (!simulate) {
            if (result.isSuccess) deliverResult(result) else deliverError(result)
        }
        return result
    }
}
