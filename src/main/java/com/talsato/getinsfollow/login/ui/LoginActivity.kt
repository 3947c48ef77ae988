/*
 * Login screen that checks the email and password as they are typed and enables the login button
 * only when both pass. The two text watchers share accountValid, passwordValid and
 * passwordTouched, so each can decide which field setInputState outlines as an error and which
 * message the single errorTipText shows. Pressing login opens a LoadingDialog and passes both
 * texts to the presenter. The LoginEventListener callbacks close that dialog and then either open
 * MainActivity and finish, or show a failure dialog.
 */
package com.talsato.getinsfollow.login.ui

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityLoginLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.login.presenter.LoginPresenter
import events.LoginEventListener
import account.AccountHolder.UserDataInstance
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.setSure
import app.billing.PurchaseManager
import app.dispatch.PrivacyClickListener
import listeners.TextLinkLayoutListener
import account.check.LoginUtils

class LoginActivity : BaseMVPActivity<ActivityLoginLayoutBinding, LoginPresenter>(), LoginEventListener, View.OnClickListener {
    /** 邮箱是否通过校验 */
    private var accountValid = false

    /** 密码是否通过校验 */
    private var passwordValid = false

    /** 密码是否输入过 */
    private var passwordTouched = false
    /**
     * Whether the password is shown as plain text; it starts false to match the
     * PasswordTransformationMethod set in onCreate, and only the eye icon click toggles it.
     */
    private var passwordVisible = false
    /**
     * Null until the first login click, which creates a new dialog each time; the callbacks
     * dismiss it with a safe call.
     */
    private var loadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val agreedByStr = getString(R.string.agreed_by)
        // The underline tags are removed so the listener receives the privacy policy text without
        // markup.
        val privacyPolicyStr = getString(R.string.privacy_policy).replace("<u>", "")
            .replace("</u>", "")
        mViewContainer.privacyPolicyText.apply {
            viewTreeObserver.addOnGlobalLayoutListener(
                TextLinkLayoutListener(this, this, agreedByStr, privacyPolicyStr))
            setOnClickListener(PrivacyClickListener)
        }
        mViewContainer.mailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Cases: an invalid email always marks the email field and disables the button. With a
            // valid email and a valid password, the button is enabled and both fields are neutral.
            // With a valid email and a password that was typed but fails, the password field is
            // marked. With a valid email and no password typed yet, both fields are neutral and
            // the button is left as it is.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty() || !LoginUtils.isValidEmail(s.toString())) {
                    accountValid = false
                    updateLoginButton(false)
                    mViewContainer.errorTipText.visibility = View.VISIBLE
                    mViewContainer.errorTipText.text = getString(R.string.email_format_error)
                    setInputState(0)
                } else {
                    accountValid = true
                    mViewContainer.errorTipText.visibility = View.INVISIBLE
                    if (passwordValid) {
                        updateLoginButton(true)
                        mViewContainer.errorTipText.visibility = View.INVISIBLE
                        setInputState(2)
                    } else {
                        if (passwordTouched) {
                            updateLoginButton(false)
                            mViewContainer.errorTipText.visibility = View.VISIBLE
                            mViewContainer.errorTipText.text = getString(R.string.password_error_tip)
                            setInputState(1)
                        } else {
                            // The button is not updated here; it is already disabled, because it
                            // is only enabled when passwordValid is true.
                            setInputState(2)
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        mViewContainer.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Set on the first edit and never reset, so from then on the email watcher reports
                // password errors as well.
                passwordTouched = true
                // The valid length is 4 to 18 inclusive: "abc" (3) fails, 18 characters pass and
                // 19 fail. isNullOrEmpty also smart-casts s to non-null for the length check.
                if (s.isNullOrEmpty() || s.length !in 4..18) {
                    passwordValid = false
                    mViewContainer.errorTipText.visibility = View.VISIBLE
                    // The email error takes priority: the password message appears only once the
                    // email is valid.
                    if (accountValid) {
                        setInputState(1)
                        mViewContainer.errorTipText.text = getString(R.string.password_error_tip)
                    } else {
                        setInputState(0)
                        mViewContainer.errorTipText.text = getString(R.string.email_format_error)
                    }
                    updateLoginButton(false)
                } else {
                    passwordValid = true
                    if (accountValid) {
                        updateLoginButton(true)
                        mViewContainer.errorTipText.visibility = View.INVISIBLE
                        setInputState(2)
                    } else {
                        updateLoginButton(false)
                        mViewContainer.errorTipText.visibility = View.VISIBLE
                        mViewContainer.errorTipText.text = getString(R.string.email_format_error)
                        setInputState(0)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Because the watchers are already attached, setText runs the email watcher, which sets
        // the field states; with no password typed yet, both fields stay neutral.
        val accountId = UserDataInstance.getInstance().savedAccount
        if (accountId.isNotEmpty() && LoginUtils.isValidEmail(accountId)) {
            accountValid = true
            mViewContainer.mailEditText.setText(accountId)
        }
        // The password starts masked, matching passwordVisible being false.
        mViewContainer.passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        mViewContainer.loginButton.setOnClickListener(this)
        mViewContainer.forgetPasswordText.setOnClickListener(this)
        mViewContainer.signUpText.setOnClickListener(this)
        mViewContainer.passwordVisibilityImage.setOnClickListener(this)
        // Disabled at start even with a prefilled email, because the password field is empty and
        // passwordValid is false.
        updateLoginButton(false)
        mViewContainer.signUpText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * restorePurchases is called before and outside runIfActive; only the UI steps are wrapped.
     * Finishing after starting MainActivity removes this screen from the back stack.
     */
    override fun onLoginSuccess() {
        PurchaseManager.getInstance().restorePurchases()
        runIfActive {
            loadingDialog?.dismiss()
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun showLoginError(errorType: String, errorMsg: String) {
        runIfActive {
            loadingDialog?.dismiss()
            // Maps known error types to their messages; any other type, including an empty one,
            // gets the generic login failure tip. For example, "bad_password" shows
            // password_error_tip.
            val description = when (errorType) {
                "bad_account" -> R.string.email_unregister_tip
                "bad_password" -> R.string.password_error_tip
                "account_locked" -> R.string.account_freeze_tip
                "network_exception" -> R.string.network_exception_tip
                else -> R.string.login_failure_tip
            }
            val dialog = ConfirmDialog(this)
            dialog.setTitleText(R.string.login_failure)
            dialog.setDescription(description)
            dialog.setSure(R.string.ok) {
                it.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Always shows the network exception message, and unlike showLoginError it runs without
     * runIfActive.
     */
    override fun showLoginFailure() {
        loadingDialog?.dismiss()
        val dialog = ConfirmDialog(this)
        dialog.setTitleText(R.string.login_failure)
        dialog.setDescription(R.string.network_exception_tip)
        dialog.setSure(R.string.ok) {
            it.dismiss()
        }
        dialog.show()
    }

    /**
     * 0 outlines the email group as an error, 1 outlines the password group, and any other value
     * clears both, so at most one field is outlined at a time.
     */
    private fun setInputState(type: Int) {
        when (type) {
            0 -> {
                mViewContainer.rlEmailGroup.setBackgroundResource(R.drawable.selector_input_error_background)
                mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_background)
            }
            1 -> {
                mViewContainer.rlEmailGroup.setBackgroundResource(R.drawable.selector_input_background)
                mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_error_background)
            }
            else -> {
                mViewContainer.rlEmailGroup.setBackgroundResource(R.drawable.selector_input_background)
                mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_background)
            }
        }
    }

    private fun updateLoginButton(enable: Boolean) {
        mViewContainer.loginButton.apply {
            setBackgroundResource(if (enable) R.drawable.login_button_back else R.drawable.login_gray_button_back)
            isEnabled = enable
        }
    }

    /**
     * Finishes this screen without opening another one.
     */
    override fun closeScreen() {
        finish()
    }

    /**
     * Handles the four views registered in onCreate, matched by view id; clicks from any other
     * view do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.forget_password_text -> startActivity(Intent(this, ForgetPasswordActivity::class.java))
            R.id.login_button -> {
                // Each click creates a new dialog and replaces the reference, so the callbacks
                // dismiss the most recent one.
                loadingDialog = LoadingDialog(this).apply {
                    setMessage(R.string.logging_tip)
                    show()
                }
                // The texts are passed exactly as typed, with no trimming.
                presenter.login(mViewContainer.mailEditText.text.toString(),
                    mViewContainer.passwordEditText.text.toString())
            }
            R.id.sign_up_text -> startActivity(Intent(this, RegisterActivity::class.java))
            R.id.password_visibility_image -> {
                // Toggles between masked and plain text and swaps the eye icon to match.
                if (passwordVisible) {
                    passwordVisible = false
                    mViewContainer.passwordVisibilityImage.setImageResource(R.mipmap.login_bth_eye_close)
                    mViewContainer.passwordEditText.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                } else {
                    passwordVisible = true
                    mViewContainer.passwordVisibilityImage.setImageResource(R.mipmap.login_bth_eye_open)
                    mViewContainer.passwordEditText.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the transformation changes.
                mViewContainer.passwordEditText.setSelection(mViewContainer.passwordEditText.text.length)
            }
        }
    }

    companion object {
        private const val defaultCode = 0
    }
}
