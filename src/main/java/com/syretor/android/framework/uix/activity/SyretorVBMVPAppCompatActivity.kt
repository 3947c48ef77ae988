package com.syretor.android.framework.uix.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import app.presenter.async.GenericTypeResolver

/**
 * View Binding Presenter Activity
 */
open class SyretorVBMVPAppCompatActivity<VB : ViewBinding, T: SyretorActivityBasePresenter<*>> : SyretorMVPAppCompatActivity<T>() {
    /**
     * Unset until onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mViewContainer: VB

    /** The name most callers read the binding under. */
    val viewBinding: VB get() = mViewContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Super registers the presenter with the lifecycle before mViewContainer is assigned
        // below.
        super.onCreate(savedInstanceState)
        // Inflate the binding class given as the VB type argument
        this.mViewContainer = (GenericTypeResolver.findTypeArgument(javaClass, ViewBinding::class.java)
            ?: throw IllegalArgumentException("Not found ViewBinding class"))
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(mViewContainer.root)
    }
}
