/*
 * Wraps a service call's success flag and payload, plus optional error type, message and extra
 * value.
 */
package app.hashtag.dao

data class ApiResult<T>(
    val isSuccessful: Boolean,
    val data: T,
    val eType: String = "",
    val eMsg: String = "",
    val extra: Any? = null,
) {
    /**
     * Leaves out extra, so two results that differ only there print the same.
     */
    override fun toString(): String {
        return "Result=[isSuccessful=$isSuccessful, data=$data, eType=$eType, eMsg=$eMsg]"
    }
}
