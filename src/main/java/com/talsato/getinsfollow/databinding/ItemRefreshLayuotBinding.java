/*
 * Inflates the loading indicator layout, a LinearLayout holding a description text and an image,
 * and exposes both as typed fields. inflate verifies both children by id before constructing the
 * binding. getRoot returns the LinearLayout root for the caller to place.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ItemRefreshLayuotBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView loadingDescText;

    @NonNull
    public final ImageView loadingImage;

    public ItemRefreshLayuotBinding(@NonNull LinearLayout rootView,
            @NonNull TextView loadingDescText, @NonNull ImageView loadingImage) {
        this.rootView = rootView;
        this.loadingDescText = loadingDescText;
        this.loadingImage = loadingImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRefreshLayuotBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRefreshLayuotBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the LinearLayout itself, which the cast below
        // relies on; with true the parent would come back instead.
        View rootView = inflater.inflate(R.layout.item_refresh_layuot, parent, false);
        // A null parent here makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // loading_desc_text is checked first, so a layout lacking both children reports that id.
        missingId: {
            id = R.id.loading_desc_text;
            TextView loadingDescText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (loadingDescText == null) {
                break missingId;
            }

            id = R.id.loading_image;
            ImageView loadingImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (loadingImage == null) {
                break missingId;
            }

            return new ItemRefreshLayuotBinding((LinearLayout) rootView, loadingDescText,
                  loadingImage);
        }
        // Only reached via a break, so id names the first child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
