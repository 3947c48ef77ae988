/*
 * HTTP calls that each return an ApiRequest: get and post report an ApiResponse to an optional
 * RequestListener, and upload sends the listed files under fileKey through an UploadListener.
 */
package app.http.core

import callbacks.RequestListener
import callbacks.UploadListener
import http.ApiResponse
import http.ApiRequest
import java.io.File

interface RequestApi {
    fun get(url: String, listener: RequestListener<ApiResponse>? = null): ApiRequest<RequestListener<ApiResponse>, ApiResponse>

    fun post(url: String, params: HashMap<String, String>, listener: RequestListener<ApiResponse>? = null): ApiRequest<RequestListener<ApiResponse>, ApiResponse>

    fun upload(url: String, fileKey: String, uploadFile: List<File>, listener: UploadListener?): ApiRequest<UploadListener, ApiResponse>
}
