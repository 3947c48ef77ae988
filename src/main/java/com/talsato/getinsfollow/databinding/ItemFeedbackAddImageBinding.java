/*
 * Inflates the feedback add-image cell, a RelativeLayout that must contain one image child, and
 * exposes only the root. inflate checks that the grid_view_img image exists before building the
 * binding. The cell fails to inflate without that image, though no field keeps it.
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

public final class ItemFeedbackAddImageBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    public ItemFeedbackAddImageBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView gridViewImg) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFeedbackAddImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFeedbackAddImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.item_feedback_add_image, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Only one child is required, so a direct null check replaces a chain of lookups, and the
        // message always names grid_view_img.
        int id = R.id.grid_view_img;
        ImageView gridViewImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (gridViewImg == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast assumes a RelativeLayout root and throws ClassCastException otherwise.
        return new ItemFeedbackAddImageBinding((RelativeLayout) rootView, gridViewImg);
    }
}
