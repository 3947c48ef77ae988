/*
 * Sends signed POST requests and turns each response into a result for the caller. post enqueues
 * the request with FailureResponseHandler and SuccessResponseHandler, which call back into
 * handleFailure and handleSuccess. These classify the response as network_exception, server_error,
 * a known server error type or unknown_error, and log it. The error is then reported through
 * ResultCallback.onError, either directly or as an ErrorReport posted to MainThread. A body whose
 * status is "ok" goes to onSuccess instead, and an errorFilter returning true suppresses the
 * report.
 */
package account

import app.api.ApiLog
import app.log.CrashLogger
import app.log.DbLogger
import app.threading.MainThread
import callbacks.ErrorReport
import callbacks.ResultCallback
import http.ApiResponse
import http.RequestFactory
import java.lang.reflect.Modifier
import java.util.HashMap
import org.json.JSONObject as JsonObject

@Suppress("TooGenericExceptionCaught")
object ServerApi {

    // Builds the request parameters carrying the signed body.
    fun buildSignedParams(signedBody: String): HashMap<String, String> = HashMap<String, String>().apply {
        // sign_version is fixed at "1" for every request built here.
        put("signed_body", signedBody)
        put("sign_version", "1")
    }

    /**
     * Classifies a failed response in priority order: a transport exception comes before the
     * status code. Only statuses of 500 or more count as server errors. Anything else, such as a
     * 4xx, becomes unknown_error with the body and response in the detail.
     */
    @JvmStatic
    internal fun handleFailure(
            tag: String,
            response: ApiResponse,
            params: HashMap<String, String>,
            callback: ResultCallback,
            postToMainThread: Boolean
    ) {
        val logPrefix = "ServerManager-$tag-onFailure"
        val body = response.body()
        // Logged at level 0 before classification, so the raw body and response are recorded for
        // every outcome.
        ApiLog.printWithParams(0, logPrefix, params, "body=$body", "response=$response")

        val exception = response.exception()
        when {
            exception != null -> {
                // The full stack trace text becomes the error detail passed to the callback.
                val errorDetail = CrashLogger.getStackTraceString(exception)
                if (logPrefix.isNotEmpty()) ApiLog.warn(logPrefix, "network_exception: $errorDetail")
                // With postToMainThread the error is posted to the main thread wrapped with the callback;
                // otherwise the callback is invoked directly. The same split repeats below.
                if (postToMainThread) {
                    MainThread.post(ErrorReport(callback, "network_exception", errorDetail))
                } else {
                    callback.onError("network_exception", errorDetail)
                }
            }

            // Reached only when no exception is set. For example, status 503 gives server_error,
            // while 404 falls through to the else branch.
            response.statusCode() >= 500 -> {
                val errorDetail = response.toString()
                if (logPrefix.isNotEmpty()) ApiLog.warn(logPrefix, "server_error: $errorDetail")
                if (postToMainThread) {
                    MainThread.post(ErrorReport(callback, "server_error", errorDetail))
                } else {
                    callback.onError("server_error", errorDetail)
                }
            }

            else -> {
                val errorDetail = "body=$body, response=$response"
                // Unlike the two branches above, unknown_error is logged through printWithParams
                // at level 2 together with the request params, not through ApiLog.warn.
                ApiLog.printWithParams(
                        2,
                        logPrefix,
                        params,
                        "unknown_error",
                        errorDetail
                )
                if (postToMainThread) {
                    MainThread.post(
                            ErrorReport(
                                    callback,
                                    "unknown_error",
                                    errorDetail
                            )
                    )
                } else {
                    callback.onError("unknown_error", errorDetail)
                }
            }
        }
    }

    /**
     * Handles a response the transport reported as successful, which can still carry an error. An
     * empty body, a non-ok status or an unparsable body each become an error report. Status "ok"
     * hands the parsed JSON to onSuccess.
     */
    @JvmStatic
    internal fun handleSuccess(
            tag: String,
            response: ApiResponse,
            params: HashMap<String, String>,
            callback: ResultCallback,
            postToMainThread: Boolean,
            errorFilter: Function1<JsonObject, Boolean>,
            onSuccess: Function1<JsonObject, Unit>
    ) {
        val logPrefix = "ServerManager-$tag-onSuccess"
        val body = response.body()
        ApiLog.printWithParams(0, logPrefix, params, "body=$body", "response=$response")

        // An empty body is reported as network_exception, not unknown_error, and returns before
        // any JSON parsing.
        if (body.isEmpty()) {
            val errorDetail = response.toString()
            if (logPrefix.isNotEmpty()) ApiLog.warn(logPrefix, "network_exception: $errorDetail")
            if (postToMainThread) {
                MainThread.post(ErrorReport(callback, "network_exception", errorDetail))
            } else {
                callback.onError("network_exception", errorDetail)
            }
            return
        }
        try {
            val responseJson = JsonObject(body)
            // getString throws when status is missing; that lands in the catch below as
            // unknown_error.
            if (responseJson.getString("status") == "ok") {
                // onSuccess runs on whatever thread delivered the response, because
                // postToMainThread affects only error reports. An exception thrown inside
                // onSuccess is also caught below and reported as unknown_error.
                onSuccess(responseJson)
            } else {
                // errorFilter returning true means the caller has dealt with this error, so the
                // callback is never called. DefaultErrorFilter always returns false.
                val filtered = errorFilter(responseJson)
                if (!filtered) {
                    handleSpecificError(logPrefix, responseJson, body, callback, response, params, postToMainThread)
                }
            }
        } catch (e: Exception) {
            // This catch handles JSON parsing errors, missing fields in handleSpecificError and
            // failures from onSuccess alike. The detail combines the body with the stack trace.
            val errorDetail = "body=$body, exception=" + CrashLogger.getStackTraceString(e)
            ApiLog.printWithParams(
                    2,
                    logPrefix,
                    params,
                    "unknown_error",
                    errorDetail
            )
            if (postToMainThread) {
                MainThread.post(
                        ErrorReport(callback, "unknown_error", errorDetail)
                )
            } else {
                callback.onError("unknown_error", errorDetail)
            }
        }
    }

    // Posts the signed body and routes the response to the failure and success handlers.
    @JvmStatic
    fun post(
            url: String,
            signedBody: String,
            method: String,
            cb: ResultCallback,
            postToMainThread: Boolean = true,
            errorFilter: Function1<JsonObject, Boolean> = DefaultErrorFilter,
            onSuccess: Function1<JsonObject, Unit>
    ) {
        // The same map is sent as the request parameters and handed to both handlers for their log
        // lines.
        val params = buildSignedParams(signedBody)

        // Both handlers are attached before enqueue, and each receives the method name as its log
        // tag.
        RequestFactory.post(url, params)
                .setOnFailure(FailureResponseHandler(method, params, cb, postToMainThread))
                .setOnSuccess(SuccessResponseHandler(method, params, cb, postToMainThread, errorFilter, onSuccess))
                .enqueue()
    }

    // Handles a response whose status is not "ok": known server error types are passed on as they are,
    // anything else is reported as an unknown error.
    private fun handleSpecificError(
            logPrefix: String,
            responseJson: JsonObject,
            body: String,
            callback: ResultCallback,
            response: ApiResponse,
            params: HashMap<String, String>,
            postToMainThread: Boolean
    ) {
        // getJSONObject and getString throw if error, type or message is missing. The exception
        // propagates to the catch in handleSuccess and is reported as unknown_error.
        val error = responseJson.getJSONObject("error")
        val errorType = error.getString("type")
        val errorMsg = error.getString("message")

        var isExpectedError = false
        // A type is known when it equals the value of any public declared field of
        // ServerErrorType. Values are read reflectively with a null receiver, so those public
        // fields must be static. Adding such a constant makes its type pass through; any other
        // string becomes unknown_error.
        for (field in ServerErrorType::class.java.declaredFields) {
            if (Modifier.isPublic(field.modifiers) && field.get(null) == errorType) {
                isExpectedError = true
                break
            }
        }

        if (isExpectedError) {
            if (logPrefix.isNotEmpty()) {
                // Known errors are logged as warnings to DbLogger rather than ApiLog. Joining the
                // single-element array yields just "type: message".
                DbLogger.log("[warn]api-$logPrefix, ${arrayOf("$errorType: $errorMsg").joinToString(";")}")
            }
            if (postToMainThread) {
                // The server's own type and message reach the caller instead of a generic code.
                MainThread.post(ErrorReport(callback, errorType, errorMsg))
            } else {
                callback.onError(errorType, errorMsg)
            }
        } else {
            // Unrecognized types report the whole body and response, not the server's message.
            val errorDetail = "body=$body, response=$response"
            ApiLog.printWithParams(2, logPrefix, params, "unknown_error", errorDetail)
            if (postToMainThread) {
                MainThread.post(
                        ErrorReport(
                                callback,
                                "unknown_error",
                                errorDetail
                        )
                )
            } else {
                callback.onError("unknown_error", errorDetail)
            }
        }
    }
}
