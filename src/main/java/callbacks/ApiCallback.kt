/*
 * Result callback for calls that succeed without data; errors arrive through onError.
 */
package callbacks

interface ApiCallback : ResultCallback {
    fun onSuccess()
}
