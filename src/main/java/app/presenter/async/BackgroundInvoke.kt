/*
 * Runs a GuardedCall on the main dispatcher.
 */
package app.presenter.async

import com.syretor.android.framework.uix.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackgroundInvoke(
    private val presenter: BasePresenter<PresenterView>,
    private val function: (PresenterView) -> Any?,
    private val item: PresenterView
) {
    /**
     * Returns the function's result, or null when the presenter has no callback.
     */
    suspend operator fun invoke() = withContext(Dispatchers.Main) { GuardedCall(presenter,function,item).invoke() }
}
