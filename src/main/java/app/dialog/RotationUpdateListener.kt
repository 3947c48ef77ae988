/*
 * One update listener serves both LoadingDialog and WelcomeActivity. The constructor used fixes
 * kind (0 or 1) and target. On each frame, the Int animated value is converted to float degrees
 * and applied to that target's loading image.
 */
package app.dialog

import android.animation.ValueAnimator
import android.widget.ImageView
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.login.ui.WelcomeActivity

class RotationUpdateListener : ValueAnimator.AnimatorUpdateListener {

    val kind: Int
    val target: Any

    constructor(loadingDialog: LoadingDialog) : super() {
        kind = 0
        target = loadingDialog
    }

    constructor(welcomeActivity: WelcomeActivity) : super() {
        kind = 1
        target = welcomeActivity
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                // Frames arriving while the dialog is not showing are ignored; the activity branch
                // has no such check.
                if ((target as LoadingDialog).isShowing) {
                    target.findViewById<ImageView>(R.id.loading_image).rotation =
                        animation.animatedValue as Int * 1F
                }
            }
            1 -> {
                (target as WelcomeActivity).viewBinding.loadingImage.rotation =
                    animation.animatedValue as Int * 1F
            }
        }
    }

}
