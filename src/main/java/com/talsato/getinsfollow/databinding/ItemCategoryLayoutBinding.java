/*
 * Inflates a category item, a FrameLayout holding an image and a name text, and exposes both
 * children as typed fields. Callers use an inflate method, which verifies that both ids exist
 * before constructing the binding, and getRoot to obtain the item view.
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

public final class ItemCategoryLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView categoryImage;

    @NonNull
    public final TextView categoryNameText;

    public ItemCategoryLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView categoryImage, @NonNull TextView categoryNameText) {
        this.rootView = rootView;
        this.categoryImage = categoryImage;
        this.categoryNameText = categoryNameText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the inflater cannot produce layout parameters for the root, so size
        // attributes declared on it are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.item_category_layout, parent, false);
        // Attaching here means parent must be non-null; a null parent with true throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // Only two ids are checked, category_image first and then category_name_text. Whichever
        // fails first is reported, so a layout lacking both names category_image.
        missingId: {
            id = R.id.category_image;
            ImageView categoryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (categoryImage == null) {
                break missingId;
            }

            id = R.id.category_name_text;
            TextView categoryNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (categoryNameText == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new ItemCategoryLayoutBinding((FrameLayout) rootView, categoryImage,
                  categoryNameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
