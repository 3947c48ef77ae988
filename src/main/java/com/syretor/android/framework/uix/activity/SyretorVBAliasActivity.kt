/*
 * Uses reflection in onCreate to inflate the ViewBinding class named by the VB type argument and
 * shows its root as the content view.
 */
package com.syretor.android.framework.uix.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import app.presenter.async.GenericTypeResolver

/**
 * View Binding Activity
 */
@Deprecated("Use <activity-alias> or subclass Activity directly.")
open class SyretorVBAliasActivity<VB : ViewBinding> : SyretorAliasActivity() {
    /**
     * Only assigned in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the binding class given as the VB type argument
        this.binding = (GenericTypeResolver.findTypeArgument(javaClass, ViewBinding::class.java)
            ?: throw IllegalArgumentException("Not found ViewBinding class"))
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        // Reached only when the lookup found a class with a static inflate(LayoutInflater) method;
        // otherwise IllegalArgumentException or a reflection exception has already been thrown.
        setContentView(binding.root)
    }
}
