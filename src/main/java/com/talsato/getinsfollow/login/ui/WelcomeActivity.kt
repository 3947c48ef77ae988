/*
 * Welcome screen that routes the user after a login-state check. onCreate closes this screen at
 * once if a main, login, register or web screen is already open. Otherwise it initializes the
 * account holder and asks the presenter to check login state. The WelcomeEventListener callbacks
 * then drive the screen: showLoading starts a spinner, showNetworkErrorDialog offers a retry, and
 * navigateToLogin or navigateToMainOrWeb opens the next screen and finishes this one.
 * rotationAnimator is the one spin animation, shared by setSpinning and onDestroy.
 */
package com.talsato.getinsfollow.login.ui

import android.animation.IntEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.talsato.getinsfollow.GetinsFollow
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityWelcomeLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.presenter.WelcomePresenter
import com.talsato.getinsfollow.web.WebActivity
import app.billing.PurchaseManager
import app.dialog.ConfirmDialog
import app.dialog.setSure
import app.dialog.RotationUpdateListener
import account.AccountHolder
import events.WelcomeEventListener

class WelcomeActivity : BaseMVPActivity<ActivityWelcomeLayoutBinding, WelcomePresenter>(), WelcomeEventListener {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Null while nothing spins. setSpinning creates it once and clears it on stop, so repeated
     * showLoading calls never stack animators.
     */
    @JvmField
    var rotationAnimator: ValueAnimator? = null

    override fun showNetworkErrorDialog() {
        ConfirmDialog(this).apply {
            setTitleRes(R.string.app_name)
            setDescription(R.string.network_exception_tip)
            // Retry calls checkLoginState(false), while the first check in onCreate passes true.
            setSure(R.string.retry) {
                it.dismiss()
                presenter.checkLoginState(false)
            }
            setCancelable(false)
            show()
        }
    }

    fun setSpinning(spinning: Boolean) {
        if (spinning) {
            if (rotationAnimator == null) {
                val imageView = viewBinding.loadingImage
                imageView.visibility = View.VISIBLE
                // Counts from 0 to 360 every 1200 ms with linear timing and repeats forever.
                // RotationUpdateListener receives each frame.
                rotationAnimator = ValueAnimator.ofObject(IntEvaluator(), 0, 360).apply {
                    duration = 1200
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    addUpdateListener(RotationUpdateListener(this@WelcomeActivity))
                    start()
                }
            }
        } else {
            // The rotation is reset even when no animator exists, so the image is never left
            // tilted.
            viewBinding.loadingImage.rotation = 0f
            rotationAnimator?.run {
                cancel()
                rotationAnimator = null
            }
        }
    }


    override fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun navigateToMainOrWeb() {
        // When showSplash is true, purchases are restored and MainActivity opens; otherwise
        // WebActivity opens. Both branches finish this screen.
        if (GetinsFollow.instance.showSplash) {
            PurchaseManager.getInstance().restorePurchases()
            startActivity(Intent(this,MainActivity::class.java))
        } else {
            startActivity(Intent(this, WebActivity::class.java))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 在任何流程开始之前, 我们通过重用的方式处理重复Activity的实例问题.
        val instanceManager = GetinsFollow.getInstance()
        // If any of these four screens is already alive, this duplicate closes before it touches
        // account state or the presenter.
        if (instanceManager.hasActivityOfClass(MainActivity::class.java) ||
            instanceManager.hasActivityOfClass(LoginActivity::class.java) ||
            instanceManager.hasActivityOfClass(RegisterActivity::class.java)||
            instanceManager.hasActivityOfClass(WebActivity::class.java)) {
            finish()
            return
        }
        AccountHolder.getInstance().initialize(true)
        presenter.checkLoginState(true)
        }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the endlessly repeating animator so it stops when the screen is destroyed.
        setSpinning(false)
    }

    override fun showLoading() {
        setSpinning(true)
    }
    }
