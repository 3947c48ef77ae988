/*
 * A frame layout that shows either a spinning loading panel or a tip panel, chosen by an integer
 * mode read from XML. The tip panel holds an icon and a message inside a pull-to-refresh
 * container. Mode 0 shows the loading panel and starts its rotation, and any other mode hides it
 * and shows the tip panel. The pull gesture stays off until a retry callback is assigned; a pull
 * then calls that callback, and stopRefreshing ends the refresh spinner. The rotation is started
 * and cancelled as visibility and window attachment change. The icon, message and stopRefreshing
 * calls return the view, so they can be chained.
 */
package com.talsato.getinsfollow.hashtag.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.NoContentTipLayoutBinding

class PromptLayout(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    /**
     * Inflated without a parent and attached to this layout in init.
     */
    private val binding = NoContentTipLayoutBinding.inflate(LayoutInflater.from(context))
    val viewBinding: NoContentTipLayoutBinding
        get() = binding
    /**
     * The init block overwrites this value with the XML attribute, and later changes take effect
     * only when showLoadingOrContent is called again.
     */
    var mode = DEFAULT_MODE

    /**
     * Setting a listener enables the pull gesture that runs it.
     */
    var onRetryListener: (() -> Unit)? = null
        set(value) {
            field = value
            binding.swipeRefreshLayout.isEnabled = value != null
        }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PromptLayout)
        // When the attribute is missing, 1 is used, which selects the tip panel.
        mode = array.getInt(R.styleable.PromptLayout_mode, 1)
        array.recycle()
        addView(binding.root)

        // The pull gesture starts disabled until a retry listener is set, and onRetryListener runs
        // only from this refresh listener.
        binding.swipeRefreshLayout.isEnabled = false
        binding.swipeRefreshLayout.setOnRefreshListener {
            onRetryListener?.invoke()
        }

        // Applies the mode once at construction; callers switch panels by setting mode and calling
        // this again.
        showLoadingOrContent()
    }

    fun showLoadingOrContent() {
        when (mode) {
            0 -> {
                startLoadingAnimation()
                binding.loadingLayout.visibility = VISIBLE
                binding.swipeRefreshLayout.visibility = GONE
            }
            else -> {
                stopLoadingAnimation()
                binding.loadingLayout.visibility = GONE
                binding.swipeRefreshLayout.visibility = VISIBLE
            }
        }
    }

    fun stopRefreshing(): PromptLayout {
        // Clears the refresh spinner only in mode 1 while this view is visible; in any other case
        // the spinner is left as it is.
        if (mode == 1)
            if (visibility == VISIBLE)
                binding.swipeRefreshLayout.isRefreshing = false
        return this
    }

    fun setIcon(@DrawableRes resId: Int): PromptLayout {
        binding.tipImage.setImageResource(resId)
        return this
    }

    fun setMessage(@StringRes resId: Int): PromptLayout {
        binding.tipTitleText.setText(resId)
        return this
    }

    private fun startLoadingAnimation() {
        // The first call loads and attaches the rotation; later calls restart the same animation
        // that stopLoadingAnimation cancelled.
        if (binding.loadingImage.animation == null) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate_anim)
            binding.loadingImage.startAnimation(animation)
        } else {
            binding.loadingImage.animation?.start()
        }
    }

    private fun stopLoadingAnimation() {
        binding.loadingImage.animation?.cancel()
    }

    /**
     * Cancels the loading animation so it does not keep running after the view is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopLoadingAnimation()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // The visibility argument is the new state of changedView, which may be an ancestor; the
        // rotation restarts only if the loading panel is showing and the change is to VISIBLE, and
        // any other change cancels it.
        if (binding.loadingLayout.visibility == VISIBLE && visibility == VISIBLE)
            startLoadingAnimation()
        else stopLoadingAnimation()

    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
