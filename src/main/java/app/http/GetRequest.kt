/*
 * Sends GET requests and wraps each response in a ResponseResult, delivering it as a result or an
 * error unless simulating.
 */
package app.http

import http.ApiResponse
import http.ApiRequest
import okhttp3.Response as HttpResponse
import callbacks.RequestListener
import result.ResponseResult

class GetRequest(url: String) : BaseRequest<RequestListener<ApiResponse>, ApiResponse>(url, "GET") {

    /**
     * Always throws, so a GET request cannot take a parameter map.
     */
    override fun setParams(params: HashMap<String, String>): ApiRequest<RequestListener<ApiResponse>, ApiResponse> {
        throw UnsupportedOperationException()
    }

    override fun parseResponse(response: HttpResponse, simulate: Boolean): ApiResponse {
        val result = ResponseResult(response)
        if (!simulate) {
            if (result.isSuccess) deliverResult(result) else deliverError(result)
        }
        return result
    }
}
