package app.fragment

import com.syretor.android.framework.uix.BasePresenter
import com.syretor.android.framework.uix.fragment.SyretorFragment
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter

open class PresenterFragment<T : SyretorFragmentBasePresenter<*>> : SyretorFragment() {

    val fragmentPresenter: T
    val presenter: T get() = fragmentPresenter
    /**
     * Runs at construction, so fragmentPresenter exists before any fragment callback.
     */
    init {
        // The cast to T is unchecked; a wrong type fails only where fragmentPresenter is used.
        @Suppress("UNCHECKED_CAST")
        fragmentPresenter = BasePresenter.create(javaClass, this) as T
        lifecycle.addObserver(fragmentPresenter)
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentPresenter.destroy()
    }
}
