/*
 * Inflates one hashtag list item and exposes its nine children as typed fields. These are the
 * content and like containers, the title, description and like-count texts, the copyImage text
 * view, and the like, post and VIP tag images. The three-argument inflate resolves the children by
 * id in a fixed order, stopping at the first one missing. It passes all nine to the constructor
 * along with the RelativeLayout root that getRoot returns. Every field is assigned once in the
 * constructor and, being final, never changes.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ItemHashtagsLayoutBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Declared as a TextView, so the view under copy_image in the layout must be a TextView or
     * inflate fails on its cast.
     */
    @NonNull
    public final TextView copyImage;

    @NonNull
    public final TextView descText;

    @NonNull
    public final ImageView likeImage;

    @NonNull
    public final LinearLayout likeLayout;

    @NonNull
    public final TextView likeNumText;

    @NonNull
    public final ImageView postImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView vipTagImage;

    /**
     * Parameter order matches the field and lookup order; the constructor itself checks nothing.
     */
    public ItemHashtagsLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout contentLayout, @NonNull TextView copyImage,
            @NonNull TextView descText, @NonNull ImageView likeImage,
            @NonNull LinearLayout likeLayout, @NonNull TextView likeNumText,
            @NonNull ImageView postImage, @NonNull TextView titleText,
            @NonNull ImageView vipTagImage) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.copyImage = copyImage;
        this.descText = descText;
        this.likeImage = likeImage;
        this.likeLayout = likeLayout;
        this.likeNumText = likeNumText;
        this.postImage = postImage;
        this.titleText = titleText;
        this.vipTagImage = vipTagImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHashtagsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, giving an unattached item view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHashtagsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; attachToParent is handled by the addView step, so
        // rootView is the item root either way.
        View rootView = inflater.inflate(R.layout.item_hashtags_layout, parent, false);
        // A null parent with attachToParent true fails with NullPointerException at addView.
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // Nine lookups run in declaration order, each breaking out on null. For an item missing
        // both like_num_text and title_text, the first five views are found, the sixth lookup
        // breaks, and the error names like_num_text only.
        missingId: {
            id = R.id.content_layout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.copy_image;
            TextView copyImage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (copyImage == null) {
                break missingId;
            }

            id = R.id.desc_text;
            TextView descText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.like_image;
            ImageView likeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (likeImage == null) {
                break missingId;
            }

            id = R.id.like_layout;
            LinearLayout likeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (likeLayout == null) {
                break missingId;
            }

            id = R.id.like_num_text;
            TextView likeNumText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (likeNumText == null) {
                break missingId;
            }

            id = R.id.post_image;
            ImageView postImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (postImage == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.vip_tag_image;
            ImageView vipTagImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (vipTagImage == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded; the root cast throws
            // ClassCastException if the layout root is not a RelativeLayout.
            return new ItemHashtagsLayoutBinding((RelativeLayout) rootView, contentLayout, copyImage,
                  descText, likeImage, likeLayout, likeNumText, postImage, titleText, vipTagImage);
        }
        // id still holds the failing lookup's id here, turned into a package:id/entry resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
