/*
 * Error callback that discards every throwable; readFirstMatchingLine's default.
 */
package app.dump

object NoOpErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {}
}
