package app.fragment

import com.syretor.android.framework.uix.BasePresenter
import com.syretor.android.framework.uix.fragment.SyretorFragment
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter

open class PresenterFragment<T : SyretorFragmentBasePresenter<*>> : SyretorFragment() {

    val presenter2: T
    val presenter: T get() = presenter2
    /**
     * Runs at construction, so presenter2 exists before any fragment callback.
     */
    init {
        // The cast to T is unchecked; a wrong type fails only where presenter2 is used.
        @Suppress("UNCHECKED_CAST")
        presenter2 = BasePresenter.create(javaClass, this) as T
        lifecycle.addObserver(presenter2)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter2.destroy()
    }
}
