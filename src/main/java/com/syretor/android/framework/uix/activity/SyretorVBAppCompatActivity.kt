package com.syretor.android.framework.uix.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import app.presenter.async.GenericTypeResolver

/**
 * View Binding Activity
 */
open class SyretorVBAppCompatActivity<VB : ViewBinding> : SyretorAppCompatActivity() {
    /**
     * Unset until onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mViewContainer: VB

    /** The name most callers read the binding under. */
    val viewBinding: VB get() = mViewContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws IllegalArgumentException when no ViewBinding type argument is found, and
        // mViewContainer stays unset.
        super.onCreate(savedInstanceState)
        // Inflate the binding class given as the VB type argument
        this.mViewContainer = (GenericTypeResolver.findTypeArgument(javaClass, ViewBinding::class.java)
            ?: throw IllegalArgumentException("Not found ViewBinding class"))
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(mViewContainer.root)
    }
}
