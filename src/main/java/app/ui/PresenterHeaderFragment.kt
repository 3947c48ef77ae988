/*
 * Presenter-backed counterpart of HeaderBindingFragment: once the parent creates the root view, a
 * TitleBar for the hosting activity is bound to the app_header_layout child of that view.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.fragment.ViewBindingPresenterFragment
import app.ui.titlebar.TitleBar
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter
import com.talsato.getinsfollow.R

open class PresenterHeaderFragment<VB : ViewBinding, T : SyretorFragmentBasePresenter<*>> : ViewBindingPresenterFragment<VB, T>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Super must run first because the header view exists only after the parent has inflated
        // the layout.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        rootView?.let {
            TitleBar(requireActivity()).bind(it.findViewById(R.id.app_header_layout))
        }
        return rootView
    }
}
