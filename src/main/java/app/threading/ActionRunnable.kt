/*
 * Wraps a lambda as a Runnable for Handler posting; every mode value runs the action.
 */
package app.threading

class ActionRunnable(@JvmField val action: () -> (Unit), @JvmField val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> action()
            else -> action()
        }
    }
}
