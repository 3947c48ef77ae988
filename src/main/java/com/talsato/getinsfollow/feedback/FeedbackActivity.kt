/*
 * Feedback screen that checks an email and a description, attaches picked images and an optional
 * crash log, and uploads them through the config service. Image clicks go through
 * requestStoragePermission, which asks for storage permission and then opens the picker. The
 * picked result is handled by PickedImageCallback with this activity. A send is refused within one
 * hour of the last successful send for the same email, using a timestamp in PrivateSp keyed by
 * that email. The upload runs on an IO coroutine. A successful upload records the time, clears the
 * cached image folder and closes the screen, and onDestroy clears that folder again.
 */
package com.talsato.getinsfollow.feedback

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import account.ServerLocator
import account.check.LoginUtils
import callbacks.ApiCallback
import scope.AppScopes
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.setSure
import feedback.DescriptionWatcher
import feedback.EmailWatcher
import feedback.ImageAdapter
import app.dispatch.PrivacyClickListener
import app.dispatch.PickedImageCallback
import app.log.CrashLogger
import account.AccountHolder
import prefs.PrivateSp
import com.syretor.android.framework.utils.DeviceUtils
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityFeedbackBinding
import com.talsato.getinsfollow.framwork.activity.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding>(), View.OnClickListener, ImageAdapter.OnItemClickListener {

    /**
     * Created in onCreate; sendFeedback reads the image paths from it, and onDestroy recycles its
     * bitmaps.
     */
    lateinit var mRecyclerViewAdapter: ImageAdapter
    /**
     * Picked images whose file is still being written; a send waits until it is empty.
     */
    val selectedImagePaths = ArrayList<String>()

    /**
     * Distinguishes this screen's storage request in onPermissionsResult.
     */
    private val permissionRequestCode = 1000
    /**
     * Grid position of the last image click: the picture to replace, or the end to append.
     */
    var clickPosition = NO_VALUE
        /**
         * Only requestStoragePermission writes it, storing the action before any permission prompt
         * so the value survives the round trip.
         */
        private set
    /**
     * Set by onClick instead of sending while selectedImagePaths is not empty; onClick itself
     * never sends in that case.
     */
    var pendingSend: Boolean = false
    /**
     * Null until onCreate registers it; openImagePicker does nothing before that.
     */
    private var pickImageLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Read by sendFeedback to decide whether crash.log is attached.
     */
    var includeCrashLog = true

    override fun requestStoragePermission(action: Int) {
        clickPosition = action
        if (!hasPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(permissionRequestCode, getString(R.string.read_write_permission_info),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            openImagePicker();
        }
    }

    override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {
        super.onPermissionsResult(requestCode, result)
        if (requestCode == permissionRequestCode) {
            // Any denied permission shows the explanation toast and skips the picker; an empty
            // result map opens the picker, because the loop never runs.
            for (granted in result.values) {
                if (!granted) {
                    Toast.makeText(this, getString(R.string.read_write_permission_info), Toast.LENGTH_SHORT).show()
                    return
                }
            }
            openImagePicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = viewBinding
        header.apply {
            setTitle(R.string.contact_us)
            showBackButton(R.drawable.top_back_icon)
        }

        // Prefills the email with the signed-in account when there is one.
        AccountHolder.UserDataInstance.getInstance().getAccount()?.run {
            binding.emailEditText.text = SpannableStringBuilder(this.account)
        }

        binding.btnSend.setOnClickListener(this)

        binding.emailEditText.addTextChangedListener(EmailWatcher(this, binding))
        binding.descriptionEditText.addTextChangedListener(DescriptionWatcher(this, binding))

        binding.privacyText.apply {
            text = Html.fromHtml(getString(R.string.privacy_policy))
            setOnClickListener(PrivacyClickListener)
        }

        viewBinding.imageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerViewAdapter = ImageAdapter()
        viewBinding.imageRecyclerView.adapter = mRecyclerViewAdapter
        mRecyclerViewAdapter.setOnItemClickListener(this)

        // The button starts disabled and is enabled only through setSendButtonEnabled.
        setSendButtonEnabled(false)

        // Registration has to happen during onCreate, because AndroidX rejects launchers
        // registered after the activity is started.
        pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            PickedImageCallback(this)
        )
    }

    /**
     * Removes only the direct files of feedback/image, then the folder itself. Nothing happens
     * when listFiles returns null, and File.delete returns false if the folder still holds
     * subfolders.
     */
    private fun deleteCachedImages() {
        val imageDir = File(CrashLogger.getFile("feedback").absolutePath + "/image")
        if (imageDir.exists()) {
            imageDir.listFiles()?.run {
                for (file in this) {
                    if (file.isFile && file.exists()) {
                        file.delete()
                    }
                }
                if (imageDir.exists()) {
                    imageDir.delete()
                }
            }
        }
    }

    private fun openImagePicker() {
        val intent = Intent().apply {
            action = Intent.ACTION_GET_CONTENT
            type = "image/*"
        }
        pickImageLauncher?.launch(intent, null)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_send) {

            val binding = viewBinding

            val current = System.currentTimeMillis()
            // An email with no stored send time defaults to -1, so the difference exceeds an hour
            // and the limit passes.
            val lastSendTime = PrivateSp.prefs.getLong(binding.emailEditText.text.toString(), -1L)
            val sinceLastSend = current -  lastSendTime

            // The checks run in order: description length, email format, the one-hour limit, then
            // pending images. Example: a last send at T and a click at T plus 30 minutes gives
            // 1,800,000 ms, which is at most 3,600,000, so the limit dialog is shown.
            if (binding.descriptionEditText.length() < minDescriptionLength) {
                Toast.makeText(this, R.string.feedback_characters_un_regular_tip, Toast.LENGTH_SHORT).show()
            } else if (!LoginUtils.isValidEmail(binding.emailEditText.text.toString())) {
                Toast.makeText(this, R.string.email_format_error, Toast.LENGTH_SHORT).show()
            } else if (sinceLastSend <= 60 * 60 * 1000) {
                ConfirmDialog(this).apply {
                    setSure(R.string.ok) { it.dismiss() }
                    setTitleText(R.string.dialog_title)
                    setDescription(R.string.feedback_send_limit_desc)
                    show()
                }
            } else if (selectedImagePaths.isEmpty()) {
                sendFeedback()
            } else {
                pendingSend = true
            }
        }
    }

    fun sendFeedback() {

        val email = viewBinding.emailEditText.text.toString()
        val description = viewBinding.descriptionEditText.text.toString()
        // The paths come from the adapter, not from selectedImagePaths, which only holds files
        // still being written.
        val images = mRecyclerViewAdapter.getSelectedPaths()

        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        // Created on the calling thread and filled inside the IO coroutine before the request is
        // made.
        val uploadFiles = ArrayList<File>()
        AppScopes.scope().launch(Dispatchers.IO) {
            for(image in images) {
                uploadFiles.add(File(image))
            }

            if (includeCrashLog) {
                val crashLog = File(CrashLogger.getLogDir(), "crash.log")
                // The crash log is attached only when it exists and is non-empty.
                if (crashLog.exists() && crashLog.length() > 0L) {
                    uploadFiles.add(crashLog)
                }
            }

            ServerLocator.server.configService.sendFeedback(email, "", description,
                    DeviceUtils.getDeviceInfo(), AccountHolder.UserDataInstance.getInstance().getAccount()?.account ?: "",
                    null, uploadFiles, object : ApiCallback {
                override fun onError(errorType: String, errorMsg: String) {
                    loadingDialog.dismiss()
                    val dialog = ConfirmDialog(this@FeedbackActivity)
                    dialog.setTitleText(R.string.dialog_title)
                    dialog.setDescription(R.string.feedback_send_fail)
                    dialog.setSure(R.string.ok) { it.dismiss() }
                    dialog.show()
                }

                override fun onSuccess() {
                    loadingDialog.dismiss()
                    // Storing the time under the entered email is what starts the one-hour limit
                    // checked in onClick.
                    PrivateSp.prefs.putLong(email, System.currentTimeMillis())
                    Toast.makeText(this@FeedbackActivity, R.string.feedback_send_success, Toast.LENGTH_SHORT).show()
                    deleteCachedImages()

                    finish()
                }
            })
        }

    }

    /**
     * Recycles every adapter bitmap and clears the list, and deletes the cached images whether or
     * not they were sent.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRecyclerViewAdapter.setOnItemClickListener(null)
        mRecyclerViewAdapter.getItems().forEach {
            it.bitmap.recycle()
        }
        mRecyclerViewAdapter.getItems().clear()

        deleteCachedImages()
    }

    fun setSendButtonEnabled(enable: Boolean) {
        viewBinding.btnSend.isEnabled = enable
        viewBinding.btnSend.setBackgroundResource(if (enable) R.drawable.dialog_right_button_back else R.drawable.dialog_right_button_back_gray)
    }

    companion object {
        /**
         * Starting value of clickPosition before any image click.
         */
        private const val NO_VALUE = 0

        /**
         * Descriptions shorter than this are refused in onClick.
         */
        private const val minDescriptionLength = 15
    }
}
