/*
 * Lets the user request a password reset by email: the submit button stays grey and disabled, and
 * the error tip stays visible, until the email field holds text that LoginUtils accepts as an
 * email. The submit button and the login group each get a ForgetPasswordClickListener built with a
 * different integer. The ApiCallback results close the loading dialog, if one is set. On success a
 * toast is shown and the screen closes; on error a confirm dialog appears and the screen stays
 * open.
 */
package com.talsato.getinsfollow.login.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityForgetPasswordLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.login.presenter.ForgetPasswordPresenter
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.setSure
import app.presenter.async.PresenterView
import callbacks.ApiCallback
import listeners.ForgetPasswordClickListener
import account.check.LoginUtils

class ForgetPasswordActivity : BaseMVPActivity<ActivityForgetPasswordLayoutBinding, ForgetPasswordPresenter>(), PresenterView, ApiCallback {
    var loadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        header.headerLine?.visibility = View.GONE
        header.showBackButton(R.drawable.top_back_icon)
        mViewContainer.submitButton.setOnClickListener(ForgetPasswordClickListener(this, 0))
        // Starts disabled because the watcher only runs on edits, so an untouched empty field
        // would otherwise leave the button active.
        updateSubmitButton(false)
        mViewContainer.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // isNullOrEmpty is tested first, so an empty field counts as invalid without
                // calling isValidEmail.
                val valid = !s.isNullOrEmpty() && LoginUtils.isValidEmail(s.toString())
                updateSubmitButton(valid)
                // INVISIBLE rather than GONE keeps the tip's space in the layout, so the form does
                // not shift as the tip toggles.
                mViewContainer.errorTipText.visibility = if (valid) View.INVISIBLE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The extra defaults to false when missing, so only callers that pass from_feedback as
        // true hide the login group, and then it gets no click listener.
        if (intent.getBooleanExtra("from_feedback", false)) {
            mViewContainer.llLoginGroup.visibility = View.GONE
        } else {
            mViewContainer.llLoginGroup.setOnClickListener(ForgetPasswordClickListener(this, 1))
        }
    }

    override fun onSuccess() {
        loadingDialog?.dismiss()
        Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show()
        // The toast is shown before finish and stays on screen after the activity closes.
        finish()
    }

    override fun onError(errorType: String, errorMsg: String) {
        loadingDialog?.dismiss()
        val dialog = ConfirmDialog(this)
        dialog.setTitleText(R.string.send_failure)
        dialog.setDescription(R.string.send_failure_tip)
        // OK only dismisses the dialog, so the user stays on this screen and can submit again.
        dialog.setSure(R.string.ok) {
            it.dismiss()
        }
        dialog.show()
    }


    /**
     * Sets the background and the enabled flag together, so the button's look always matches
     * whether it can be pressed.
     */
    private fun updateSubmitButton(enable: Boolean) {
        mViewContainer.submitButton.apply {
            setBackgroundResource(if (enable) R.drawable.login_button_back else R.drawable.login_gray_button_back)
            isEnabled = enable
        }
    }

    companion object {
        private const val defaultValue = 0
    }
}
