/*
 * A WebView whose constructors all pass the caller's context through ensureConfigurationContext
 * before building the view. On API 22 and below the view therefore gets a context created from an
 * empty Configuration, while newer releases use the caller's context unchanged.
 */
package com.syretor.android.framework.uix.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

open class SyretorWebView : WebView {

    constructor(context: Context) : super(ensureConfigurationContext(context))
    constructor(context: Context, attrs: AttributeSet?) : super(ensureConfigurationContext(context), attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        ensureConfigurationContext(context), attrs, defStyleAttr
    )

    companion object {
        /**
         * API 22 及以下版本使用新建 Configuration 创建的 Context
         */
        @JvmStatic
        fun ensureConfigurationContext(context: Context): Context {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return context.createConfigurationContext(Configuration())
            }
            return context
        }
    }
}
