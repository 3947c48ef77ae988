package app.handler

import coroutines.CoroutineContext2
import coroutines.Delayable

/**
 * Sealed, so every subclass must be declared in this package and module.
 */
sealed class HandlerDispatcher : CoroutineContext2(), Delayable
