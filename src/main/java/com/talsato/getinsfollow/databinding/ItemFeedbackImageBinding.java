/*
 * Inflates a feedback image cell with a delete image and a grid image and exposes only its
 * RelativeLayout root. inflate requires both children to exist, checking delete_img before
 * grid_view_img, yet no field keeps either.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ItemFeedbackImageBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    /**
     * Both image parameters are accepted in lookup order; only rootView is stored.
     */
    public ItemFeedbackImageBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView deleteImg, @NonNull ImageView gridViewImg) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFeedbackImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFeedbackImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the result is the cell root whether or not attachToParent
        // is set.
        View rootView = inflater.inflate(R.layout.item_feedback_image, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // If both images are missing, only delete_img is reported, since its lookup runs first and
        // breaks out.
        missingId: {
            id = R.id.delete_img;
            ImageView deleteImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (deleteImg == null) {
                break missingId;
            }

            id = R.id.grid_view_img;
            ImageView gridViewImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (gridViewImg == null) {
                break missingId;
            }

            return new ItemFeedbackImageBinding((RelativeLayout) rootView, deleteImg, gridViewImg);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
