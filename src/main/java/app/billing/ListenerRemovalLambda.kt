/*
 * Removes a listener from ProductListManager's shared set, locking on the set as registration
 * does.
 */
package app.billing

internal class ListenerRemovalLambda(private val listener: ProductListManager.Listener) : Function0<Unit> {
    override fun invoke() {
        synchronized(ProductListManager.listeners) {
            ProductListManager.listeners.remove(listener)
        }
    }
}
