/*
 * Calls the function with the item only when the presenter's callback is non-null.
 */
package app.presenter.async

import com.syretor.android.framework.uix.BasePresenter

class GuardedCall(
    private val presenter: BasePresenter<PresenterView>,
    private val function: (PresenterView) -> Any?,
    private val item: PresenterView
) {
    /**
     * Yields the function's result, or null otherwise.
     */
    suspend operator fun invoke() = presenter.callback.takeIf { it != null }?.let { function.invoke(item) }
}
