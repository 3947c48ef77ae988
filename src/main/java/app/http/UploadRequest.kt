/*
 * Sends UPLOAD requests for an UploadListener; the response becomes a ResponseResult that is
 * delivered as a result or an error unless simulating.
 */
package app.http

import http.ApiResponse
import okhttp3.Response as HttpResponse
import callbacks.UploadListener
import result.ResponseResult

class UploadRequest(url: String) : BaseRequest<UploadListener, ApiResponse>(url, "UPLOAD") {
    override fun parseResponse(response: HttpResponse, simulate: Boolean): ApiResponse {
        val result = ResponseResult(response)
        if (!simulate) {
            if (result.isSuccess) deliverResult(result) else deliverError(result)
        }
        return result
    }
}
