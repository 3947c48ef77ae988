package callbacks

/**
 * What every server call reports on failure; ApiCallback and DataCallback add the success side.
 */
interface ResultCallback {
    /**
     * Both arguments are non-null Strings; no exception object is passed.
     */
    fun onError(errorType: String, errorMsg: String)
}
