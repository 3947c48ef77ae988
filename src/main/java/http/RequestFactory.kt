/*
 * Builds GET, POST and upload request objects for RequestApi, attaches the given listener to each
 * and returns the configured request for the caller to run.
 */
package http

import app.http.GetRequest
import app.http.PostRequest
import app.http.UploadRequest
import app.http.core.RequestApi
import callbacks.RequestListener
import callbacks.UploadListener
import java.io.File

object RequestFactory : RequestApi {

    override fun get(url: String,
                     listener: RequestListener<ApiResponse>?): ApiRequest<RequestListener<ApiResponse>, ApiResponse> {
        val request = GetRequest(url)
        request.listener = listener
        return request
    }

    override fun post(url: String, params: HashMap<String, String>,
                      listener: RequestListener<ApiResponse>?): ApiRequest<RequestListener<ApiResponse>, ApiResponse> {
        val request = PostRequest(url)
        request.setParams(params)
        request.listener = listener
        return request
    }

    override fun upload(url: String, fileKey: String, uploadFile: List<File>,
                        listener: UploadListener?): ApiRequest<UploadListener, ApiResponse> {
        val request = UploadRequest(url)
        // An empty file list fails here before the request gets its listener.
        if (uploadFile.isEmpty()) {
            throw IllegalArgumentException("upload file cannot empty")
        }
        // Every file is paired with the same fileKey, so files a and b give [(fileKey, a),
        // (fileKey, b)].
        request.files = List(uploadFile.size) { fileKey to uploadFile[it] }
        request.listener = listener
        return request
    }


}
