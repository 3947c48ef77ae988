/*
 * Calls the function with the item only while the presenter's callback is set.
 */
package app.presenter.async

import com.syretor.android.framework.uix.BasePresenter

class ViewAttachedCall(
    private val presenter: BasePresenter<PresenterView>,
    private val function: (PresenterView) -> Any?,
    private val item: PresenterView
) {
    /**
     * Discards the function's result and always returns Unit.
     */
    suspend operator fun invoke() { if (presenter.callback != null) function(item) }
}
