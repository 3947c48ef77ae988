/*
 * Shows one hashtag group full-screen with every hashtag checked at first, and copies the checked
 * ones. HashtagAdapter records unchecked ids, and each toggle calls onSelectionChanged to relabel
 * and enable the copy button. On copy, the filtered list goes either to the purchase dialog or,
 * joined, to the clipboard.
 */
package hashtag.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseDialog
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.DialogHashtagLayoutBinding
import app.hashtag.dao.HashGroup
import app.hashtag.dao.Hashtag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.refresh.CopySuccessToast
import app.refresh.CopyHashtagsAction
import app.refresh.HashtagManager
import scope.AppScopes

class HashtagCopyDialog(context: Context, val hashGroup: HashGroup) : BaseDialog(context, R.style.default_dialog), HashtagAdapter.HashtagSelectionListener {
    val binding: DialogHashtagLayoutBinding = DialogHashtagLayoutBinding.inflate(LayoutInflater.from(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Hides the status bar so the dialog covers the whole screen.
        handleStatusBar()

        val adapter = HashtagAdapter(context, this)

        binding.hashtagTitleText.text = hashGroup.groupName
        binding.hashtagRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@HashtagCopyDialog.context)
            this.adapter = adapter
        }

        // Most posts first; the sort makes a new list, so hashGroup.hashtagList is not reordered.
        adapter.setItems(hashGroup.hashtagList.sortedWith(HashtagPostsComparator()))

        binding.closeImage.setOnClickListener {
            dismiss()
        }

        // A tap on the backdrop closes the dialog, the same as the close icon.
        binding.root.setOnClickListener {
            dismiss()
        }

        binding.copyHashtagButton.setOnClickListener {
            val hashtagManager = HashtagManager.getInstance()
            // With no exclusions, the adapter's own list is passed without copying. Otherwise a
            // copy drops each item whose tagId is in excludedIds. For example, 5 items with 2
            // unchecked leaves 3.
            val itemList = if (adapter.excludedIds.isEmpty()) {
                adapter.items
            } else {
                ArrayList(adapter.items).apply {
                    removeAll { adapter.excludedIds[it.tagId] != null }
                }
            }

            // Groups of type 2 are not copied here. The filtered list is wrapped in a
            // CopyHashtagsAction and handed to the buy dialog.
            if (hashGroup.type == 2) {
                hashtagManager.showBuyHashtagDialog(context, hashGroup, CopyHashtagsAction(context, itemList))
            } else {
                val hashtags = HashtagManager.joinHashtags(itemList)
                try {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("text", hashtags)
                    cm.setPrimaryClip(clipData)
                    // The success toast runs on the main dispatcher. It is only reached when
                    // setting the clip did not throw.
                    AppScopes.scope().launch(Dispatchers.Main) { CopySuccessToast(context).run() }
                } catch (e: Exception) {
                    // Copy failures are ignored
                }
            }
        }
        // Every row starts checked, so the count is the group size. An empty group gets the plain
        // copy label and a disabled button.
        updateCopyButton(hashGroup.hashtagList.isNotEmpty(), hashGroup.hashtagList.size)
    }

    /**
     * On API 30 and above the insets controller hides the status bar, and older versions use
     * FLAG_FULLSCREEN. Both steps are skipped when there is no window.
     */
    private fun handleStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars())
            }
        } else {
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onSelectionChanged(selectedCount: Int) {
        updateCopyButton(selectedCount > 0, selectedCount)
    }

    /**
     * When enabled, the count is formatted into copy_hashtag, so 3 selected fills the placeholder
     * with 3. When disabled, the plain copy label and the gray background are shown.
     */
    private fun updateCopyButton(enabled: Boolean, selectedCount: Int) {
        binding.copyHashtagButton.apply {
            text = if (enabled) {
                String.format(context.getString(R.string.copy_hashtag), selectedCount)
            } else {
                context.getString(R.string.copy)
            }
            isEnabled = enabled
            setBackgroundResource(if (enabled) R.drawable.bg_hashtag_button else R.drawable.bg_gray_hashtag_button)
        }
    }

    /**
     * After super.show(), the window is made to fill the screen, sits at the bottom and uses the
     * bottom slide-in animation.
     */
    override fun show() {
        super.show()
        window?.attributes = window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
        }
        window?.setWindowAnimations(R.style.BottomInputAnimation)
    }

    /**
     * Sorts by postCount, highest first. With counts 10 and 50, compare gives compareValues(50,
     * 10) > 0, so 50 comes first.
     */
    internal class HashtagPostsComparator : Comparator<Hashtag> {
        override fun compare(o1: Hashtag, o2: Hashtag): Int {
            return compareValues(o2.postCount, o1.postCount)
        }
    }
}
