package app.fragment

import com.syretor.android.framework.uix.BasePresenter
import com.syretor.android.framework.uix.fragment.SyretorFragment
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter

open class PresenterFragment<T : SyretorFragmentBasePresenter<*>> : SyretorFragment() {

    val presenter: T
    /**
     * Runs at construction, so presenter exists before any fragment callback.
     */
    init {
        // The cast to T is unchecked; a wrong type fails only where presenter is used.
        @Suppress("UNCHECKED_CAST")
        presenter = BasePresenter.create(javaClass, this) as T
        lifecycle.addObserver(presenter)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }
}
