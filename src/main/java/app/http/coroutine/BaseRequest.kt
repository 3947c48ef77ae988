/*
 * Turns a RequestConfig into an OkHttp request, runs it on the IO dispatcher and hands the raw
 * response to a subclass's parseResponse. buildRequest maps the method string and form fields to a
 * request body. obtainClient takes an OkHttpClient from a shared pool guarded by a lock and
 * matched on the three timeouts; new clients are derived from the first pooled one, so they share
 * its connection pool and dispatcher. awaitResponse records the running call in activeCall under
 * the instance's lock, so one instance runs at most one call at a time, and clears it when done.
 * Any thrown error is returned as a RequestResult instead of propagating.
 */
package app.http.coroutine

import http.HttpResponse
import http.RequestConfig

import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.net.SocketFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.single

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_REQUEST

import result.RequestResult

abstract class BaseRequest<Result>(val config: RequestConfig<Result>) {

    /**
     * The call currently executing for this instance, or null; it is read and written only while
     * holding this instance's lock.
     */
    private var activeCall: Call? = null

    /**
     * One pool entry: the timeouts and socket settings a client was built with, plus the client
     * itself, compared against a config to decide whether it can be reused.
     */
    private data class Client(
        val mConnectTimeout: Long,
        val mReadTimeout: Long,
        val mWriteTimeout: Long,
        /**
         * 不用连接池缓存
         */
        val noConnectCache: Boolean,

        val socketFactory: SocketFactory?,
        val sslSocketFactory: SSLSocketFactory?,
        val trustManager: X509TrustManager?,
        val hostnameVerifier: HostnameVerifier?,

        val mClient: OkHttpClient
    ) {

        /**
         * 是否之前缓存过
         */
        fun matches(config: RequestConfig<*>): Boolean {
            // A pooled client is reused only when all three timeouts equal the config's,
            // noConnectCache is false and it has no custom socket, TLS or hostname settings; e.g.
            // a config with 20000/20000/20000 matches the default entry.
            return mConnectTimeout == config.connectTimeout &&
                    mReadTimeout == config.readTimeout &&
                    mWriteTimeout == config.writeTimeout &&
                    !noConnectCache &&
                    socketFactory == null &&
                    sslSocketFactory == null &&
                    trustManager == null &&
                    hostnameVerifier == null

        }

        /**
         * Derives a client from this one with the config's timeouts in milliseconds; newBuilder
         * keeps the original's connection pool and dispatcher. The new entry records no custom
         * socket settings, so later configs with the same timeouts match it.
         */
        fun copyFor(config: RequestConfig<*> ): Client {
            return mClient.newBuilder().run {
                connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS)
                val newClient = build()
                Client(
                    config.connectTimeout, config.readTimeout, config.writeTimeout, false, null, null, null, null,
                    newClient
                )
            }
        }
    }

    companion object {

        /**
         * Shared by all requests and guarded by synchronizing on the list itself. Index 0 is a
         * 20-second default that every new client is copied from; entries are only ever appended,
         * so it stays first.
         */
        private val clientPool = mutableListOf<Client>().apply {
            add(
                Client(
                    20000, 20000, 20000, false, null, null,
                    null, null, OkHttpClient.Builder().run {
                        connectTimeout(20000, TimeUnit.MILLISECONDS)
                        readTimeout(20000, TimeUnit.MILLISECONDS)
                        writeTimeout(20000, TimeUnit.MILLISECONDS)
                        build()
                    }
                )
            )
        }

        /**
         * Reads and clears a request's active call in one step under the request's own lock, the
         * same lock awaitResponse takes when setting it; returns null if none was set.
         */
        fun takeActiveCall(request: BaseRequest<*>): Call? {
            synchronized(request) {
                val result = request.activeCall
                request.activeCall = null
                return result
            }
        }
    }

    fun buildRequest(): Request {
        // An empty URL fails with IllegalArgumentException before any builder work.
        require(config.url.isNotEmpty()) { "URL cannot be empty" }
        return Request.Builder().run {
            url(config.url)
            // When encodeAsQuery is true, the whole header map is set on the builder in one step;
            // otherwise each pair is appended with addHeader.
            if (config.encodeAsQuery) {
                config.headers?.let {
                    headers(it.toHeaders())
                }
            } else {
                config.headers?.forEach { (name: String, value: String) ->
                    addHeader(name, value)
                }
            }

            // The method string is matched exactly; lower-case or other values reach the else
            // branch and throw IllegalStateException.
            when (config.method) {
                "GET" -> get()

                /** 表单请求 */
                "POST" -> {
                    // Null or empty form fields fall through the elvis to an empty body, because
                    // post needs a body; e.g. mapOf("a" to "1") is sent URL-form-encoded as a=1.
                    config.formFields?.takeIf { it.isNotEmpty() }?.let {
                        val builder = FormBody.Builder()
                        it.forEach { entry ->
                            builder.add(entry.key, entry.value)
                        }
                        post(builder.build())
                    } ?: post(EMPTY_REQUEST)
                }

                /** 表单请求*/
                "PUT" -> {
                    // Same form handling as POST, with an empty body when there are no fields.
                    config.formFields?.takeIf { it.isNotEmpty() }?.let {
                        val builder = FormBody.Builder()
                        it.forEach { entry ->
                            builder.add(entry.key, entry.value)
                        }
                        put(builder.build())
                    } ?: put(EMPTY_REQUEST)
                }

                /** 表单请求*/
                "DELETE" -> {
                    // With fields, DELETE carries a form body through method(); without them,
                    // delete() sends OkHttp's default empty body.
                    config.formFields?.takeIf { it.isNotEmpty() }?.let {
                        val builder = FormBody.Builder()
                        it.forEach { entry ->
                            builder.add(entry.key, entry.value)
                        }
                        method("DELETE", builder.build())
                    } ?: delete()
                }

                /** 大文件上传*/
                "UPLOAD" -> {
                    // A fresh random UUID serves as the multipart boundary for each request.
                    val boundary = UUID.randomUUID().toString()
                    val bodyBuilder = MultipartBody.Builder(boundary).setType(MultipartBody.FORM)
                    // Plain form fields become text parts ahead of the file part; a null map adds
                    // none.
                    config.formFields?.forEach { (key, value) ->
                        bodyBuilder.addFormDataPart(key, value)
                    }
                    // 添加文件项
                    val mediaType = "application/octet-stream".toMediaTypeOrNull()
                    // UPLOAD needs downloadFile to be set; a null value throws
                    // NullPointerException here, which awaitResponse returns as an error result.
                    val file = config.downloadFile!!
                    // The file is streamed from disk as the part named "file", under its own file
                    // name and with a generic binary media type.
                    bodyBuilder.addFormDataPart("file", file.name, file.asRequestBody(mediaType))
                    post(bodyBuilder.build())
                }
                /**下载大文件*/
                "DOWNLOAD" -> {
                    // DOWNLOAD posts its fields as a form when there are any, and otherwise falls
                    // back to a plain GET.
                    config.formFields?.takeIf { it.isNotEmpty() }?.let {
                        val builder = FormBody.Builder()
                        it.forEach { entry ->
                            builder.add(entry.key, entry.value)
                        }
                        post(builder.build())
                    } ?: get()
                }
                else -> throw IllegalStateException("unsupported request method: ${config.method}")
            }
        }.build()
    }

    /**
     * Subclasses turn the executed response into the result. It runs on the IO dispatcher inside
     * the call's use block, so the response is closed as soon as it returns.
     */
    abstract suspend fun parseResponse(response: Response?): HttpResponse<Result>

    /**
     * 获取与当前配置匹配的客户端，没有则复制一个并缓存.
     */
    private fun obtainClient(): OkHttpClient {
        // Lookup and insertion share one lock, so two threads with the same new timeouts cannot
        // both add a copy. E.g. timeouts 5000/20000/20000 miss every entry on first use, get a
        // copy of entry 0 that is appended, and later requests with those values reuse it.
        return synchronized(clientPool) {
            val client = clientPool.firstOrNull { it.matches(config) }
                ?: clientPool[0].copyFor(config).also {
                    //缓存该config
                    clientPool.add(it)
                }
            client.mClient
        }
    }


    /**
     * Builds and executes the call on Dispatchers.IO and suspends until the single emitted result
     * arrives. Failures of any kind, including a second concurrent call on the same instance, come
     * back as a RequestResult holding the Throwable rather than being thrown.
     */
    suspend fun awaitResponse(): HttpResponse<Result> {
        return flow<HttpResponse<Result>> {
            // Set once this call holds activeCall, so a call that fails the check leaves the active one alone.
            var ownsCall = false
            val result = try {
                // Checking, building and recording the call all happen under the instance lock, so
                // a concurrent awaitResponse on the same object fails the check instead of
                // starting a second call.
                val realCall = synchronized(this@BaseRequest) {
                    check(activeCall == null) {
                        "The call has already been executed."
                    }

                    val call = obtainClient().newCall(buildRequest())
                    activeCall = call
                    ownsCall = true
                    call
                }
                // 进行执行
                realCall.execute().use {
                    // 进行数据解析
                    parseResponse(it)
                }
            } catch (e: Throwable) {
                // Clearing activeCall lets the same instance run again; a call that failed the
                // check never owned it and must leave the running one alone.
                if (ownsCall) {
                    takeActiveCall(this@BaseRequest)
                }
                RequestResult<Result>(e)
            } finally {
                // Also runs after success, so activeCall is null again once the result is emitted.
                if (ownsCall) {
                    takeActiveCall(this@BaseRequest)
                }
            }
            // Emitting outside the try gives single() exactly one value, whether the call
            // succeeded or failed.
            emit(result)
        }.flowOn(Dispatchers.IO).single()
    }

}
