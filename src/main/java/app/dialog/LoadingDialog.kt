/*
 * Shows a loading dialog that cannot be cancelled, with an optional message and a spinning image.
 * show starts a ValueAnimator running 0 to 360 every 1200 ms, repeating forever. On each frame,
 * RotationUpdateListener sets the image's rotation from it, and dismiss stops and drops the
 * animator before dismissing.
 */
package app.dialog

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.animation.IntEvaluator
import app.base.BaseDialog
import com.talsato.getinsfollow.R

class LoadingDialog(context: Context) : BaseDialog(context, R.style.default_dialog) {

    var message: String? = null
    var animator: ValueAnimator? = null

    fun setMessage(textId: Int) = this.apply {
        this.message = context.getString(textId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_layout)
        // Back presses and outside touches cannot close it; only dismiss does.
        setCancelable(false)
        if (message.isNullOrEmpty()) {
            findViewById<TextView>(R.id.loading_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.loading_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.loading_text).text = message
        }
    }

    override fun show() {
        super.show()
        // Cancelling any earlier animator keeps a repeated show from leaving two animators driving
        // the same image.
        animator?.cancel()
        animator = ValueAnimator.ofObject(IntEvaluator(), 0, 360).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener(RotationUpdateListener(this@LoadingDialog))
            start()
        }
    }

    override fun dismiss() {
        animator?.cancel()
        // Cleared so the next show builds a fresh animator.
        animator = null
        // When the context is an Activity that is finishing or destroyed, both dismissal and
        // the window are left to that Activity; the animator above stops in any case.
        if (context !is Activity || (!(context as Activity).isFinishing && !(context as Activity).isDestroyed)) {
            super.dismiss()
        }
    }

}
