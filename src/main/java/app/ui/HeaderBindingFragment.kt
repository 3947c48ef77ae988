/*
 * Base for view-binding fragments with a header: after the parent builds the root view, a TitleBar
 * for the host activity is bound to its app_header_layout child.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.fragment.ViewBindingFragment
import app.ui.titlebar.TitleBar
import com.talsato.getinsfollow.R

abstract class HeaderBindingFragment<VB : ViewBinding> : ViewBindingFragment<VB>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        rootView?.let {
            // Runs only when the parent returned a view, so the layout must contain
            // app_header_layout.
            TitleBar(requireActivity()).bind(it.findViewById(R.id.app_header_layout))
        }
        return rootView
    }

}
