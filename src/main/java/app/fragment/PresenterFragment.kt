package app.fragment

import com.syretor.android.framework.uix.BasePresenter
import com.syretor.android.framework.uix.fragment.SyretorFragment
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter

open class PresenterFragment<T : SyretorFragmentBasePresenter<*>> : SyretorFragment() {

    val presenter2: T
    /**
     * Runs at construction, so presenter2 exists before any fragment callback.
     */
    init {
        // The cast to T is unchecked; a wrong type fails only where presenter2 is used.
        @Suppress("UNCHECKED_CAST")
        presenter2 = BasePresenter.create2(javaClass, this) as T
        Y.a(presenter2)
    }

    override fun f0() {
        super.f0()
        presenter2.destroy()
    }
}
