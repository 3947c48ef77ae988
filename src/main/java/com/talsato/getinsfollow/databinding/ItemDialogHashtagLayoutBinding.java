/*
 * Inflates one hashtag row of a dialog, a FrameLayout with a hashtag text, a post text and a
 * selection image, and exposes all three as typed fields. The three-argument inflate loads the
 * layout, attaches it if asked, resolves each child by id and only then builds the binding.
 * getRoot returns the row root.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ItemDialogHashtagLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView hashtagText;

    @NonNull
    public final TextView postText;

    @NonNull
    public final ImageView selectImage;

    public ItemDialogHashtagLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull TextView hashtagText, @NonNull TextView postText,
            @NonNull ImageView selectImage) {
        this.rootView = rootView;
        this.hashtagText = hashtagText;
        this.postText = postText;
        this.selectImage = selectImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDialogHashtagLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDialogHashtagLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Supplying parent with attachToRoot false keeps rootView as the layout root while still
        // letting the parent shape its layout parameters.
        View rootView = inflater.inflate(R.layout.item_dialog_hashtag_layout, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // Lookups go hashtag_text, post_text, select_image. If select_image alone is missing, the
        // two texts are found first and id holds R.id.select_image at the break.
        missingId: {
            id = R.id.hashtag_text;
            // The cast throws ClassCastException if the view with this id is not a TextView.
            TextView hashtagText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hashtagText == null) {
                break missingId;
            }

            id = R.id.post_text;
            TextView postText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (postText == null) {
                break missingId;
            }

            id = R.id.select_image;
            ImageView selectImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (selectImage == null) {
                break missingId;
            }

            return new ItemDialogHashtagLayoutBinding((FrameLayout) rootView, hashtagText, postText,
                  selectImage);
        }
        // Reached only through a break, so id always names a view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
