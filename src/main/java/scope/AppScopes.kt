package scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Coroutine scopes of the app: one that lives as long as the process, and new ones for owners that
 * cancel them when they go away.
 */
object AppScopes {

    /**
     * Lives as long as the process and is never cancelled here, so work started on it outlives any
     * screen.
     */
    private val appScope = MainScope()

    fun scope(): CoroutineScope = appScope

    /**
     * Each call makes a new main-thread scope with its own SupervisorJob; the caller owns it and
     * must cancel it.
     */
    fun create(): CoroutineScope = MainScope()

    /**
     * Throws IllegalStateException when the scope has no Job.
     */
    fun cancel(scope: CoroutineScope) = scope.cancel()
}
