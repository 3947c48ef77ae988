/*
 * Runs a GET through BaseRequest and returns the whole response body as a string. The constructor
 * is private, so instances come only from the nested builder, which lets callers set a connect
 * timeout and headers before execute.
 */
package app.http.coroutine

import http.HttpResponse
import http.RequestBuilder
import http.RequestConfig

import okhttp3.Response

import result.RequestResult

class GetRequest private constructor(config: RequestConfig<String>): BaseRequest<String>(config) {

    /**
     * Reads the whole body into a string; a read failure is returned as a result holding both the
     * exception and the response instead of being thrown.
     */
    override suspend fun parseResponse(response: Response?): HttpResponse<String> {
        return try {
            RequestResult<String>(response).apply {
                body = response?.body?.string()
            }
        } catch (e: Exception) {
            RequestResult(e, response)
        }
    }

    class GetRequestBuilder(url: String) :
        RequestBuilder<String>(url, "GET") {

        override suspend fun execute(): HttpResponse<String> {
            return GetRequest(config).awaitResponse()
        }

        override fun connectTimeout(timeout: Long): RequestBuilder<String> {
            require(timeout > 0) { "connect timeout must be greater than 0" }
            config.connectTimeout = timeout
            return this
        }

        override fun headers(headers: HashMap<String, String>, encodeAsQuery: Boolean): RequestBuilder<String> {
            config.headers = headers
            config.encodeAsQuery = encodeAsQuery
            return this
        }

    }
}
