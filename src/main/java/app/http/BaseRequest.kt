/*
 * Builds OkHttp requests from a URL, a method string, form params and optional files, runs them
 * synchronously or asynchronously, and routes results and errors to a listener and optional
 * lambdas. Subclasses supply parseResponse, which turns the raw Response into an ApiResponse. The
 * call field is shared by createCall, cancel and the delivery paths, and takeCall clears it under
 * this object's lock so only one of them claims a given call. OkHttpClient instances come from a
 * shared cache keyed on timeouts and SSL socket factory, with entry zero as the default client.
 */
package app.http

import android.os.Handler
import android.os.Looper
import callbacks.RequestListener
import http.ApiResponse
import http.ApiRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_REQUEST
import okhttp3.internal.platform.Platform
import result.ResponseResult
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

abstract class BaseRequest<Listener : RequestListener<Result>, Result>(protected val mUrl: String, protected val mMethod: String) : ApiRequest<Listener, Result> {
    /**
     * Volatile because cancel() may set it on one thread while OkHttp callback threads or a
     * blocking execute() read it.
     */
    @Volatile private var cancel = false
    private var params: HashMap<String, String>? = null
    private var onSuccess: ((Result) -> Unit)? = null
    private var onFailure: ((ApiResponse) -> Unit)? = null
    /**
     * Holds the call in flight; non-null means the request is busy and createCall will refuse a
     * second one.
     */
    private var call: Call? = null
    /**
     * Timeouts are in milliseconds and are compared against cached clients in Client.matches.
     */
    private var connectTimeout = 20_000L
    private var readTimeout = 20_000L
    private var writeTimeout = 20_000L
    private var sslSocketFactory: SSLSocketFactory? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Only read by the UPLOAD branch, which expects it to be non-null.
     */
    var files: List<Pair<String, File>>? = null
    var listener: Listener? = null
    override fun setSslSocketFactory(sslSocketFactory: SSLSocketFactory): ApiRequest<Listener, Result> {
        this.sslSocketFactory = sslSocketFactory
        return this
    }
    /**
     * Resets the cancel flag, then hands the call to OkHttp; transport errors go to deliverError,
     * and responses go to parseResponse with isSync false.
     */
    final override fun enqueue(): ApiRequest<Listener, Result> = apply {
        cancel = false
        // Set once this request holds call, so one that fails createCall's check leaves the call in flight alone.
        var ownsCall = false
        try {
            createCall().also { ownsCall = true }.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deliverError(ResponseResult(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    parseResponse(response, false)
                }
            })
        } catch (e: Throwable) {
            // Covers exceptions from createCall or from building the request; ownsCall stays false
            // when createCall itself threw, so the busy call's slot is left untouched.
            deliverError(ResponseResult(e), ownsCall)
        }
    }
    /**
     * Blocks on the call, then releases it; a failed result that follows a cancel() is reported as
     * canceled rather than as the underlying error.
     */
    final override fun execute(): ApiResponse {
        cancel = false
        var ownsCall = false
        return try {
            val result = parseResponse(createCall().also { ownsCall = true }.execute(), true)
            takeCall()
            // For example, a non-success result after cancel() set the flag becomes
            // ResponseResult(canceled = true), while a success is returned even if cancel raced
            // with it.
            if (result.isSuccess || !cancel) result else ResponseResult(canceled = true)
        } catch (e: Throwable) {
            // The call is released only if createCall succeeded, so a refused request does not
            // clear another call's slot.
            if (ownsCall) takeCall()
            if (cancel) ResponseResult(canceled = true) else ResponseResult(e)
        }
    }
    override fun setOnFailure(failure: (ApiResponse) -> Unit): ApiRequest<Listener, Result> = apply { onFailure = failure }
    override fun setParams(params: HashMap<String, String>): ApiRequest<Listener, Result> = apply { this.params = params }
    abstract fun parseResponse(response: Response, isSync: Boolean): ApiResponse
    override fun setOnSuccess(success: (Result) -> Unit): ApiRequest<Listener, Result> = apply { onSuccess = success }
    /**
     * Only the caller that obtains the call from takeCall sets the flag and cancels it; after
     * completion the slot is empty and this does nothing.
     */
    override fun cancel() {
        takeCall()?.let {
            cancel = true
            it.cancel()
        }
    }
    /**
     * Swaps the call out under the same lock as createCall, so cancel and completion cannot both
     * claim one call.
     */
    @Synchronized fun takeCall(): Call? {
        val call = call
        this.call = null
        return call
    }
    fun createRequestBuilder(): Request.Builder {
        require(mUrl.isNotEmpty()) { "URL cannot be empty" }
        val requestBuilder = Request.Builder().url(mUrl)
        when (mMethod) {
            "GET" -> requestBuilder.get()
            "POST" -> {
                // With no params the body is OkHttp's empty request; with params {a=1, b=2} it
                // becomes a form-urlencoded body a=1&b=2.
                if (params.isNullOrEmpty()) {
                    requestBuilder.post(EMPTY_REQUEST)
                } else {
                    val formBuilder = FormBody.Builder()
                    params?.forEach {
                        formBuilder.add(it.key, it.value)
                    }
                    requestBuilder.post(formBuilder.build())
                }
            }
            "UPLOAD" -> {
                // Form params become text parts, and each file becomes a part named by the pair's
                // first value, using the file's own name and an octet-stream type.
                val mMultipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                params?.forEach { mMultipartBuilder.addFormDataPart(it.key, it.value) }
                files!!.forEach { mMultipartBuilder.addFormDataPart(it.first, it.second.name, it.second.asRequestBody("application/octet-stream".toMediaTypeOrNull())) }
                requestBuilder.post(mMultipartBuilder.build())
            }
            "DOWNLOAD" ->
                if (params.isNullOrEmpty()) {
                    // DOWNLOAD uses GET without params but switches to a form POST when params are
                    // present.
                    requestBuilder.get()
                } else {
                    val formBuilder = FormBody.Builder()
                    params?.forEach {
                        formBuilder.add(it.key, it.value)
                    }
                    requestBuilder.post(formBuilder.build())
                }
            "PUT" ->
                if (params.isNullOrEmpty()) {
                    // PUT always carries a body, empty when there are no params.
                    requestBuilder.put(EMPTY_REQUEST)
                } else {
                    val formBuilder = FormBody.Builder()
                    params?.forEach {
                        formBuilder.add(it.key, it.value)
                    }
                    requestBuilder.put(formBuilder.build())
                }
            "DELETE" ->
                if (params.isNullOrEmpty()) {
                    // DELETE only carries a body when params are present, and it is set through
                    // method() with a form body.
                    requestBuilder.delete()
                } else {
                    val formBuilder = FormBody.Builder()
                    params?.forEach {
                        formBuilder.add(it.key, it.value)
                    }
                    requestBuilder.method("DELETE", formBuilder.build())
                }
            else -> error("unsupported request method: $mMethod")
        }
        return requestBuilder
    }
    // 复用配置相同的客户端，没有则基于默认客户端创建并缓存
    fun obtainClient(): OkHttpClient {
        synchronized(clientCache) {
            // Linear search under the cache lock; the first entry whose settings match this
            // request is reused.
            var client = clientCache.find { it.matches(this) }
            if (client == null) {
                // New clients derive from the default client at index zero via newBuilder, so they
                // share its connection pool and dispatcher.
                client = clientCache[0].createFor(this)
                clientCache.add(client)
            }
            return client.mClient
        }
    }
    @Synchronized fun createCall(): Call {
        // Throws IllegalStateException while a previous call has not yet been released through
        // takeCall.
        check(call == null) { "The call has already been executed." }
        val call = obtainClient().newCall(createRequestBuilder().build())
        this.call = call
        return call
    }
    fun deliverError(error: ApiResponse, ownsCall: Boolean = true) {
        if (ownsCall) takeCall()
        // A result that is not already marked canceled is replaced with a canceled result when
        // cancel() has run, so an IOException caused by cancelling reaches listeners as a
        // cancellation.
        val resError = if (error.canceled || !cancel) error else ResponseResult(canceled = true)
        listener?.onFailure(resError)
        onFailure?.invoke(resError)
    }
    /**
     * Releases the call before notifying, so a listener can start this request again from inside
     * onSuccess.
     */
    fun deliverResult(data: Result) {
        takeCall()
        listener?.onSuccess(data)
        onSuccess?.invoke(data)
    }
    /**
     * 每个请求可以拥有自己的 HTTP 客户端配置
     */
    class Client(
        private val mConnectTimeout: Long = 20_000L,
        private val mReadTimeout: Long = 20_000L,
        private val mWriteTimeout: Long = 20_000L,
        private val noConnectCache: Boolean = false,
        private val socketFactory: SocketFactory? = null, // 连接套接字工厂
        private val sslSocketFactory: SSLSocketFactory? = null, // 安全套接字工厂，用于HTTPS
        private val trustManager: X509TrustManager? = null,
        private val hostnameVerifier: HostnameVerifier? = null, // 验证确认响应，使用HTTPS / SSL的连接的主机名
        val mClient: OkHttpClient
    ) {
        /**
         * Entries built by createFor always pass the four fixed checks, so the comparison comes
         * down to the three timeouts and the SSL socket factory.
         */
        fun matches(request: BaseRequest<*, *>): Boolean {
            return mConnectTimeout == request.connectTimeout
                    && mReadTimeout == request.readTimeout
                    && mWriteTimeout == request.writeTimeout
                    && !noConnectCache
                    && socketFactory == null
                    && sslSocketFactory == request.sslSocketFactory
                    && trustManager == null
                    && hostnameVerifier == null
        }

        fun createFor(request: BaseRequest<*, *>): Client {
            val clientBuilder = mClient.newBuilder()
            clientBuilder.connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS)
            clientBuilder.readTimeout(mReadTimeout, TimeUnit.MILLISECONDS)
            clientBuilder.writeTimeout(mWriteTimeout, TimeUnit.MILLISECONDS)
            val sslSocketFactory = request.sslSocketFactory
            if (sslSocketFactory != null) {
                // Extracts the trust manager from the factory through OkHttp's platform layer and
                // falls back to the platform default trust manager when none can be found.
                val trustManager = Platform.get().trustManager(sslSocketFactory)
                clientBuilder.sslSocketFactory(sslSocketFactory, trustManager
                        ?: Platform.get().platformTrustManager())
            }
            // The returned entry records the request's SSL factory so that later requests with the
            // same factory match it in the cache.
            return Client(mConnectTimeout,
                    mReadTimeout,
                    mWriteTimeout,
                    false,
                    null,
                    request.sslSocketFactory,
                    null, null, clientBuilder.build())
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is Client) return false

            if (mConnectTimeout != other.mConnectTimeout) return false
            if (mReadTimeout != other.mReadTimeout) return false
            if (mWriteTimeout != other.mWriteTimeout) return false
            if (noConnectCache != other.noConnectCache) return false
            if (socketFactory != other.socketFactory) return false
            if (sslSocketFactory != other.sslSocketFactory) return false
            if (trustManager != other.trustManager) return false
            if (hostnameVerifier != other.hostnameVerifier) return false
            // The wrapped OkHttpClient takes part in equality, so two entries with identical
            // settings but different clients are unequal.
            if (mClient != other.mClient) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the same fields as equals with a 31 multiplier, so equal entries hash
            // alike.
            var result = mConnectTimeout.hashCode()
            result = 31 * result + mReadTimeout.hashCode()
            result = 31 * result + mWriteTimeout.hashCode()
            result = 31 * result + (if (noConnectCache) 1 else 0)
            result = 31 * result + (socketFactory?.hashCode() ?: 0)
            result = 31 * result + (sslSocketFactory?.hashCode() ?: 0)
            result = 31 * result + (trustManager?.hashCode() ?: 0)
            result = 31 * result + (hostnameVerifier?.hashCode() ?: 0)
            result = 31 * result + mClient.hashCode()
            return result
        }

        override fun toString(): String {
            return "Client(mConnectTimeout=$mConnectTimeout, mReadTimeout=$mReadTimeout, mWriteTimeout=$mWriteTimeout, " +
                    "noConnectCache=$noConnectCache, socketFactory=$socketFactory, sslSocketFactory=$sslSocketFactory, " +
                    "trustManager=$trustManager, hostnameVerifier=$hostnameVerifier, mClient=$mClient)"
        }

    }
    companion object {
        /**
         * Index zero must always hold the default 20-second client, because obtainClient derives
         * every new entry from it.
         */
        val clientCache = ArrayList<Client>().also {
            it.add(Client(20_000L, 20_000L, 20_000L, false, null, null, null, null, OkHttpClient.Builder().apply {
                connectTimeout(20_000L, TimeUnit.MILLISECONDS)
                readTimeout(20_000L, TimeUnit.MILLISECONDS)
                writeTimeout(20_000L, TimeUnit.MILLISECONDS)
            }.build()))
        }
    }
}
