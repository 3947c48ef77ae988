/*
 * Registers a listener in ProductListManager's set under its lock; a newly added listener is
 * notified at once only when notifyOnAdd is set.
 */
package app.billing

internal class ListenerRegistrationLambda(private val listener: ProductListManager.Listener, private val notifyOnAdd: Boolean): Function0<Unit> {
    override fun invoke() {
        synchronized(ProductListManager.listeners) {
            if (ProductListManager.listeners.add(listener) && notifyOnAdd) {
                ProductListManager.notifyListeners(listener)
            }
        }
    }
}
