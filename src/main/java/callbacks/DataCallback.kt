/*
 * Result callback whose success carries one value of type T.
 */
package callbacks

interface DataCallback<T> : ResultCallback {
    fun onSuccess(data: T)
}
