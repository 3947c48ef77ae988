package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.presenter.async.GenericTypeResolver
import com.syretor.android.framework.uix.fragment.SyretorFragmentBasePresenter

abstract class ViewBindingPresenterFragment<VB : ViewBinding, T : SyretorFragmentBasePresenter<*>> : PresenterFragment<T>() {

    private var binding: VB? = null

    /**
     * The binding between onCreateView and onDestroyView.
     */
    val mViewContainer: VB
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Calls the generated static inflate(LayoutInflater, ViewGroup, boolean) of the binding class
        val viewBindingClass = GenericTypeResolver.findTypeArgument(javaClass, ViewBinding::class.java)
            ?: throw IllegalArgumentException("Not found ViewBinding class")
        // Boolean::class.java is primitive boolean, matching the generated signature; boxed
        // Boolean would throw NoSuchMethodException.
        val method = viewBindingClass.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )
        // Static method, so the receiver is null; false leaves attaching the view to the fragment
        // machinery.
        @Suppress("UNCHECKED_CAST")
        val viewBinding =
            method.invoke(null, inflater, container, false) as VB
        this.binding = viewBinding
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset here, so binding is only non-null between onCreateView and onDestroyView; callers must
        // null-check.
        binding = null
    }
}
