/*
 * Runs a sign-up screen. Four text watchers (name, email, password, confirm) each update shared
 * valid and touched flags. Each then checks the fields in the order name, email, password, match
 * to pick one error tip, highlight one field through updateFieldBackgrounds, and enable the
 * register button only when all four flags are true. Clicking register checks the network, shows a
 * loading dialog and loads the allowed email hosts. If the typed host passes, it calls signUp with
 * this activity as the ApiCallback, so the outcome returns through onSuccess or onError. onSuccess
 * logs in with the typed email and password, and onError turns an error code into a message in a
 * ConfirmDialog.
 */
package com.talsato.getinsfollow.login.ui

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.setSure
import app.log.CrashLogger
import app.presenter.async.PresenterView
import app.ui.titlebar.ClickHandler
import account.ServerLocator
import account.check.LoginUtils
import network.NetworkUtils
import widget.NameInputFilter
import app.dispatch.PrivacyClickListener
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityRegisterLayoutBinding
import com.talsato.getinsfollow.framwork.activity.BaseMVPActivity
import com.talsato.getinsfollow.login.presenter.RegisterPresenter
import callbacks.ApiCallback
import account.AccountHolder

/**
 * Serves as the click listener for the back arrow, the register button and both eye icons, which
 * onClick tells apart by view id. It is also the ApiCallback passed to signUp.
 */
class RegisterActivity : BaseMVPActivity<ActivityRegisterLayoutBinding, RegisterPresenter>(), PresenterView, View.OnClickListener,
        ApiCallback {
    /**
     * True once the name field holds at least 4 characters. The other three watchers read it to
     * decide whether the name error takes priority over their own.
     */
    private var nameValid = false
    private var emailValid = false
    /**
     * Each touched flag turns true on the first edit of its field and is never reset here.
     * Together they keep a later field's error hidden until the user has typed in that field.
     * There is no such flag for the name, so its error can appear before the name was edited.
     */
    private var emailTouched = false
    private var passwordValid = false
    private var passwordTouched = false
    /**
     * Written by both the password watcher and the confirm watcher, so editing either side
     * refreshes whether the two texts are equal.
     */
    private var passwordsMatch = false
    private var confirmTouched = false
    /**
     * The visible flags track the current state of each eye toggle, so that the next tap flips it.
     */
    private var passwordVisible = false
    private var confirmPasswordVisible = false
    /**
     * Kept so that onError and the host-check failure branch can dismiss the dialog opened by the
     * register click. It is not cleared after dismissal.
     */
    var loadingDialog: LoadingDialog? = null

    companion object {
        const val INITIAL_STATE = 0 // 初始状态
        /**
         * These codes select which input group updateFieldBackgrounds highlights. Any other value,
         * such as the -1 passed throughout this file, clears every highlight.
         */
        private const val ERROR_NAME = 0 // 姓名错误
        private const val ERROR_EMAIL = 1 // 邮箱错误
        private const val ERROR_PASSWORD = 2 // 密码错误
        private const val ERROR_CONFIRM_PASSWORD = 3 // 确认密码错误

        // 辅助函数，用于更新输入框背景
        private fun updateFieldBackgrounds(activity: RegisterActivity, errorField: Int) {
            // Exactly one of the four groups gets the error background and the other three are
            // reset to the normal one, so an earlier highlight never lingers. For example,
            // ERROR_EMAIL (1) marks only llEmailGroup, and -1 falls into the else branch and
            // resets all four.
            when (errorField) {
                ERROR_NAME -> {
                    // 姓名错误
                    activity.mViewContainer.llNameGroup.setBackgroundResource(R.drawable.selector_input_error_background)
                    activity.mViewContainer.llEmailGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.rlPwdAgainGroup.setBackgroundResource(R.drawable.selector_input_background)
                }
                ERROR_EMAIL -> {
                    // email错误
                    activity.mViewContainer.llNameGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llEmailGroup.setBackgroundResource(R.drawable.selector_input_error_background)
                    activity.mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.rlPwdAgainGroup.setBackgroundResource(R.drawable.selector_input_background)
                }
                ERROR_PASSWORD -> {
                    //password错误
                    activity.mViewContainer.llNameGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llEmailGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_error_background)
                    activity.mViewContainer.rlPwdAgainGroup.setBackgroundResource(R.drawable.selector_input_background)
                }
                ERROR_CONFIRM_PASSWORD -> {
                    // 确认密码错误
                    activity.mViewContainer.llNameGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llEmailGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.rlPwdAgainGroup.setBackgroundResource(R.drawable.selector_input_error_background)
                }
                else -> {
                    // 没错误
                    activity.mViewContainer.llNameGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llEmailGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.llPwdGroup.setBackgroundResource(R.drawable.selector_input_background)
                    activity.mViewContainer.rlPwdAgainGroup.setBackgroundResource(R.drawable.selector_input_background)

                }
            }
        }
    }


    /**
     * Reached through ApiCallback when sign-up fails. The work runs inside runIfActive, and the
     * loading dialog is closed before the message is chosen. Codes not listed fall to the generic
     * failure text.
     */
    override fun onError(errorType: String, errorMsg: String) {
        runIfActive {
            loadingDialog?.dismiss()

            val errorTip = when (errorType) {
                "account_occupied" -> getString(R.string.register_email_occupied_tip)
                "bad_email" -> {
                    val email = mViewContainer.registerMailEditText.text.toString()
                    val index = email.indexOf("@") + 1
                    val host = if (index < email.length) email.substring(index, email.length) else email
                    String.format(
                            getString(R.string.email_host_verfy_failure_desc), host)
                }
                "network_exception" -> getString(R.string.network_exception_tip)
                else -> getString(R.string.register_failure_tip_content)
            }
            // The dialog only offers an OK button that dismisses it, leaving the user on the form
            // to correct the input.
            ConfirmDialog(this@RegisterActivity).apply {
                setTitleRes(R.string.register_failure_tip_title)
                description = errorTip
                setSure(R.string.ok) { it.dismiss() }
            }.show()

        }
    }

    /**
     * After a successful sign-up, the account is logged in right away with the typed email and
     * password. RegisterResultHandler, built with this activity, receives the login result.
     */
    override fun onSuccess() {
        runIfActive {
            AccountHolder.UserDataInstance.getInstance().loginWithPassword(mViewContainer.registerMailEditText.text.toString(),
                    mViewContainer.passwordEditText.text.toString(), RegisterResultHandler(this))
        }
    }

    /**
     * Swaps the drawable and the enabled flag together, so the gray look and the disabled state
     * always change as a pair.
     */
    private fun setRegisterButtonState(enabled: Boolean) {
        mViewContainer.registerButton.setBackgroundResource(if (enabled) R.drawable.login_button_back else R.drawable.login_gray_button_back)
        mViewContainer.registerButton.isEnabled = enabled
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_image -> finish()
            // Without a connection, no loading dialog or request starts. Only the network failure
            // dialog in the else branch is shown.
            R.id.register_button -> if (NetworkUtils.isConnected()) {
                val dialog = LoadingDialog(this).apply {
                    setMessage(R.string.registering_tip)
                    show()
                }
                loadingDialog = dialog
                // The server is read once, so the host lookup and signUp both go through this same
                // instance.
                val server = ServerLocator.server
                // Registration starts only inside this callback, after the host list has loaded.
                // The loading dialog stays up while register runs, and showRegisterError dismisses
                // it on failure.
                // The list may come twice (stored, then fetched); only the first one counts.
                var hostsChecked = false
                server.configService.loadEmailHosts {
                    // Nothing is shown or signed up once the user has left the screen.
                    if (hostsChecked || isFinishing || isDestroyed) return@loadEmailHosts
                    hostsChecked = true
                    val email = mViewContainer.registerMailEditText.text.toString()
                    val index = email.indexOf("@") + 1
                    val host = if (index < email.length) email.substring(index, email.length) else ""

                    if (index < email.length && (it.isEmpty() || it.contains(host))) {
                        // This activity is passed as the callback, so the result comes back
                        // through onSuccess or onError. The loading dialog stays open until one of
                        // those runs.
                        server.accountService.signUp(mViewContainer.registerNameEditText.text.toString(), email, mViewContainer.registerPasswordEditText.text.toString(), this,
                                "")
                    } else {
                        // This branch never calls signUp, so nothing else would close the loading
                        // dialog. It must be dismissed here before the message is shown.
                        loadingDialog?.dismiss()
                        ConfirmDialog(this).apply {
                            setTitleRes(R.string.register_failure_tip_title)
                            description = String.format(
                                    getString(R.string.email_host_verfy_failure_desc),
                                        if (host.isEmpty()) email else host)
                            setSure(R.string.ok) { it.dismiss() }
                            show()
                        }

                    }
                }
            } else {
                // The no-network dialog uses the same title as the other failures, with the
                // network tip as its text.
                ConfirmDialog(this).apply {
                    setTitleRes(R.string.register_failure_tip_title)
                    setDescription(R.string.network_exception_tip)
                    setSure(R.string.ok) { dialog -> dialog.dismiss() }
                    show()
                }
            }
            // Each tap flips passwordVisible and changes the eye icon and the transformation
            // method together.
            R.id.register_password_visibility_image -> {
                // 切换密码可见性
                if (passwordVisible) {
                    // 隐藏密码
                    passwordVisible = false
                    mViewContainer.registerPasswordVisibilityImage.setImageResource(R.mipmap.login_bth_eye_close)
                    mViewContainer.registerPasswordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    // 显示密码
                    passwordVisible = true
                    mViewContainer.registerPasswordVisibilityImage.setImageResource(R.mipmap.login_bth_eye_open)
                    mViewContainer.passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // 保持光标位置
                mViewContainer.registerPasswordEditText.setSelection(mViewContainer.registerPasswordEditText.text.length)
            }
         // Same toggle as the password eye, driven by confirmPasswordVisible and applied to the
         // confirm field.
         R.id.register_confirm_password_visibility_image ->{
             if (confirmPasswordVisible) {
                 // 隐藏密码
                 confirmPasswordVisible = false
                 mViewContainer.registerConfirmPasswordVisibilityImage.setImageResource(R.mipmap.login_bth_eye_close)
                 mViewContainer.confirmPasswordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
             } else {
                 // 显示密码
                 confirmPasswordVisible = true
                 mViewContainer.registerConfirmPasswordVisibilityImage.setImageResource(R.mipmap.login_bth_eye_open)
                 mViewContainer.confirmPasswordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
             }
             // 保持光标位置
             mViewContainer.confirmPasswordEdit.setSelection(mViewContainer.confirmPasswordEdit.text.length)
         }
        }
    }

    /**
     * Sets up the static texts and the four watchers first, then the filter and click listeners.
     * It ends with the button disabled, because every flag starts false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The privacy text is rendered from an HTML string resource, and taps anywhere on the view
        // go to PrivacyClickListener.
        mViewContainer.privacyPolicyText.text =
                Html.fromHtml(getString(R.string.privacy_policy))
        mViewContainer.privacyPolicyText.setOnClickListener(PrivacyClickListener)
        // Sets the paint flags to just the underline flag so the login text shows underlined. Its
        // clicks go to ClickHandler.
        mViewContainer.loginText.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        mViewContainer.loginText.setOnClickListener(ClickHandler(this))
        // Name rule: null, empty or fewer than 4 characters is invalid. For example, 'abc' fails
        // and 'abcd' passes. A failing name always shows its tip in this watcher, because the name
        // comes first in priority.
        mViewContainer.nameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()||s.length<4){
                    nameValid = false
                    setRegisterButtonState(false)
                    mViewContainer.errorTipText.visibility = View.VISIBLE
                    mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                    updateFieldBackgrounds(
                            this@RegisterActivity,
                            ERROR_NAME
                    )
                }else{
                    // With the name valid, the remaining checks run in the order email, password,
                    // match, and the first failing one decides the tip. A later field's tip is
                    // shown only if that field was touched; otherwise the button just stays
                    // disabled with no tip.
                    nameValid = true
                    mViewContainer.errorTipText.visibility = View.INVISIBLE
                    // 更新输入框背景
                    updateFieldBackgrounds(
                            this@RegisterActivity,
                            -1
                    )
                    if (!emailValid){
                        setRegisterButtonState(false)
                        if (emailTouched){
                            mViewContainer.errorTipText.visibility = View.VISIBLE
                            mViewContainer.errorTipText.text = getText(R.string.email_format_error)
                            updateFieldBackgrounds(
                                    this@RegisterActivity,
                                    ERROR_EMAIL
                            )
                        }
                    }else{
                        if (!passwordValid){
                            setRegisterButtonState(false)
                            if (passwordTouched) {
                                // 只有当用户已经触摸过才显示错误
                                mViewContainer.errorTipText.visibility = View.VISIBLE
                                mViewContainer.errorTipText.text = getText(R.string.password_short_error_tip)

                                updateFieldBackgrounds(
                                        this@RegisterActivity,
                                        ERROR_PASSWORD
                                )
                            }
                        }else{
                            if (!passwordsMatch) {
                                setRegisterButtonState(false)
                                if (confirmTouched) {
                                    mViewContainer.errorTipText.visibility = View.VISIBLE
                                    mViewContainer.errorTipText.text = getText(R.string.password_different_error_tip)
                                    updateFieldBackgrounds(
                                            this@RegisterActivity,
                                            ERROR_CONFIRM_PASSWORD
                                    )
                                }
                            }else{
                                // Reached only when all four flags are true. This is the one path
                                // in this watcher that enables the button.
                                setRegisterButtonState(true)
                                mViewContainer.errorTipText.visibility = View.INVISIBLE
                                updateFieldBackgrounds(
                                        this@RegisterActivity,
                                        -1
                                )
                            }
                        }
                    }

                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        mViewContainer.registerMailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                emailTouched = true // 用户已触摸邮箱输入框

                // LoginUtils.isValidEmail decides the format. On failure, an invalid name still
                // takes priority over the email tip, so only one tip is shown at a time.
                if (s.isNullOrEmpty() || !LoginUtils.isValidEmail(s.toString())) {
                    emailValid = false
                    setRegisterButtonState(false)
                    mViewContainer.errorTipText.visibility = View.VISIBLE
                    if(nameValid){
                        mViewContainer.errorTipText.text = getText(R.string.email_format_error)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_EMAIL)
                    }else{
                        mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_NAME)
                    }
                } else {
                    emailValid = true
                    mViewContainer.errorTipText.visibility = View.INVISIBLE

                    // 更新输入框背景
                    updateFieldBackgrounds(this@RegisterActivity, -1)

                    // 检查是否可以启用按钮
                    if (!nameValid){
                        // A valid email cannot enable the button while the name is invalid. The
                        // name tip is shown here even if the name field was never edited.
                        setRegisterButtonState(false)
                        mViewContainer.errorTipText.visibility = View.VISIBLE
                        mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_NAME)
                    }else{
                        // With name and email valid, the password and match checks repeat the same
                        // touched-gated order used in the name watcher.
                        if (!passwordValid){
                            setRegisterButtonState(false)
                            if (passwordTouched) {
                                // 只有当用户已经触摸过才显示错误
                                mViewContainer.errorTipText.visibility = View.VISIBLE
                                mViewContainer.errorTipText.text = getText(R.string.password_short_error_tip)
                                updateFieldBackgrounds(
                                        this@RegisterActivity,
                                        ERROR_PASSWORD
                                )
                            }
                        }else{
                            if (!passwordsMatch) {
                                setRegisterButtonState(false)
                                if (confirmTouched) {
                                    mViewContainer.errorTipText.visibility = View.VISIBLE
                                    mViewContainer.errorTipText.text = getText(R.string.password_different_error_tip)
                                    updateFieldBackgrounds(
                                            this@RegisterActivity,
                                            ERROR_CONFIRM_PASSWORD
                                    )
                                }
                            }else{
                                // Enables the button only after all four flags are confirmed true
                                // from the email side.
                                setRegisterButtonState(true)
                                mViewContainer.errorTipText.visibility = View.INVISIBLE
                                updateFieldBackgrounds(
                                        this@RegisterActivity,
                                        -1
                                )
                            }
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        mViewContainer.registerPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                passwordTouched = true // 用户已触摸密码输入框

                // Passwords shorter than 4 characters fail. For example, 'abc' fails and 'abcd'
                // passes. The tip still follows priority: the name tip if the name is invalid,
                // else the email tip, and the password tip only when both of those are valid.
                if (s.isNullOrEmpty() || s.length < 4) { // 假设密码长度至少4位
                    passwordValid = false
                    setRegisterButtonState(false)
                    mViewContainer.errorTipText.visibility = View.VISIBLE
                    if(nameValid&&emailValid){
                        mViewContainer.errorTipText.text = getText(R.string.password_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_PASSWORD)
                    }else if (!nameValid){
                        mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_NAME)
                    }else{
                        mViewContainer.errorTipText.text = getText(R.string.email_format_error)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_EMAIL)
                    }

                } else {
                    passwordValid = true
                    mViewContainer.errorTipText.visibility = View.INVISIBLE
                    // Logs the length of the password only, not its text.
                    CrashLogger.logDebug("onTextChanged", "text length: ${s.length}")

                    // 如果密码已改变，重新检查确认密码匹配
                    passwordsMatch = (s.toString() == mViewContainer.confirmPasswordEdit.text.toString())
                    // The highlights are cleared first, and the priority checks below may then
                    // mark a single field again.
                    updateFieldBackgrounds(
                            this@RegisterActivity,
                            -1
                    )

                    // 检查是否可以启用按钮
                    if (!nameValid) {
                        setRegisterButtonState(false)
                        mViewContainer.errorTipText.visibility = View.VISIBLE
                        mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_NAME)
                    } else if (!emailValid) {
                        setRegisterButtonState(false)
                        mViewContainer.errorTipText.visibility = View.VISIBLE
                        mViewContainer.errorTipText.text = getText(R.string.email_format_error)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_EMAIL)
                    } else if (!passwordsMatch ||
                            mViewContainer.confirmPasswordEdit.text.toString() != s.toString()
                    ) {
                        // passwordsMatch is set false explicitly here, so the flag agrees with the
                        // disabled button whichever comparison failed.
                        passwordsMatch = false
                        setRegisterButtonState(false)

                        // A mismatch is reported only once the confirm field has been edited.
                        // Typing the password first therefore shows no tip, even though the button
                        // stays disabled.
                        if (confirmTouched) {
                            mViewContainer.errorTipText.visibility = View.VISIBLE
                            mViewContainer.errorTipText.text = getText(R.string.password_different_error_tip)
                            updateFieldBackgrounds(
                                    this@RegisterActivity,
                                    ERROR_CONFIRM_PASSWORD
                            )
                        }
                    } else {
                        // All four checks passed after this password edit, so the button is
                        // enabled and the tip hidden.
                        setRegisterButtonState(true)
                        mViewContainer.errorTipText.visibility = View.INVISIBLE
                        updateFieldBackgrounds(
                                this@RegisterActivity,
                                -1
                        )
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })


        mViewContainer.confirmPasswordEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                confirmTouched = true // 用户已触摸确认密码输入框

                // Empty confirm text always counts as a mismatch, even when the password is also
                // empty. Any difference from the password text, including case, also fails the
                // check.
                if (s.isNullOrEmpty() || s.toString() != mViewContainer.passwordEditText.text.toString()) {
                    passwordsMatch = false
                    setRegisterButtonState(false)

                    // The mismatch tip is shown only when the three earlier fields are valid.
                    // Otherwise the earliest failing field's tip and highlight are shown instead.
                    // The lower branches set only the text and background and leave the tip's
                    // visibility as it was.
                    if (nameValid&&emailValid&&passwordValid) {
                        mViewContainer.errorTipText.visibility = View.VISIBLE
                        mViewContainer.errorTipText.text = getText(R.string.password_different_error_tip)
                        updateFieldBackgrounds(
                                this@RegisterActivity,
                                ERROR_CONFIRM_PASSWORD
                        )
                    } else if (!nameValid) {
                        mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_NAME)
                    }else if (!emailValid){
                        mViewContainer.errorTipText.text = getText(R.string.email_format_error)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_EMAIL)
                    }else if (!passwordValid){
                        mViewContainer.errorTipText.text = getText(R.string.password_short_error_tip)
                        updateFieldBackgrounds(
                                this@RegisterActivity,
                                ERROR_PASSWORD
                        )
                    }
                } else {
                    // A match still enables the button only when the name, email and password
                    // flags are also true. Each nested else disables the button and shows the
                    // first failing field in order.
                    passwordsMatch = true
                    if (nameValid){
                        if (emailValid){
                            if (passwordValid){
                                setRegisterButtonState(true)
                                mViewContainer.errorTipText.visibility = View.INVISIBLE
                                updateFieldBackgrounds(
                                        this@RegisterActivity,
                                        -1
                                )
                            }else{
                                setRegisterButtonState(false)
                                mViewContainer.errorTipText.visibility = View.VISIBLE
                                mViewContainer.errorTipText.text = getText(R.string.password_short_error_tip)
                                updateFieldBackgrounds(
                                        this@RegisterActivity,
                                        ERROR_PASSWORD
                                )
                            }
                        }else{
                            setRegisterButtonState(false)
                            mViewContainer.errorTipText.visibility = View.VISIBLE
                            mViewContainer.errorTipText.text = getText(R.string.email_format_error)
                            updateFieldBackgrounds(this@RegisterActivity, ERROR_EMAIL)
                        }
                    }else{
                        setRegisterButtonState(false)
                        mViewContainer.errorTipText.visibility = View.VISIBLE
                        mViewContainer.errorTipText.text = getText(R.string.name_short_error_tip)
                        updateFieldBackgrounds(this@RegisterActivity, ERROR_NAME)
                    }

                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // 设置输入过滤器
        mViewContainer.nameEditText.filters = arrayOf<InputFilter>(NameInputFilter)

        // 设置密码可见性图标点击事件
        mViewContainer.registerPasswordVisibilityImage.setOnClickListener(this)
        // Both eye icons route to onClick, which tells them apart by view id.
        mViewContainer.registerConfirmPasswordVisibilityImage.setOnClickListener(this)

        // 初始状态设置
        mViewContainer.registerButton.setOnClickListener(this)
        // Every validity flag starts false, so the button starts gray and disabled until the
        // watchers have seen four valid fields.
        setRegisterButtonState(false)
    }
}
