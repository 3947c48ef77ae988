/*
 * Binds a search bar layout made of an EditText and three ImageViews. bind checks that each child
 * exists in the given root, casts the root to LinearLayout, and builds the binding. inflate
 * creates the layout and then calls bind, so both ways of building a binding use the same checks.
 * bind is also used by ViewCaptionSearchLayoutBinding on a search bar embedded in that layout.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ViewSearchLayoutBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final ImageView blackImage;

    public final ImageView deleteImage;

    public final EditText searchEdit;

    /**
     * Refers to the same object as rootView, because bind passes the same cast root for both
     * parameters.
     */
    public final LinearLayout rootLayout;

    public ViewSearchLayoutBinding(LinearLayout rootView, ImageView blackImage, ImageView deleteImage, EditText searchEdit, ImageView searchImage, LinearLayout rootLayout) {
        this.rootView = rootView;
        this.blackImage = blackImage;
        this.deleteImage = deleteImage;
        this.searchEdit = searchEdit;
        this.rootLayout = rootLayout;
    }

    /**
     * Accepts any View, but once all children are found the root must be a LinearLayout or the
     * cast throws ClassCastException. Children are checked in a fixed order: black, delete, edit,
     * then search image.
     */
    public static ViewSearchLayoutBinding bind(View rootView) {
        int id = R.id.black_image;
        ImageView blackImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.black_image);
        if (blackImage != null) {
            id = R.id.delete_image;
            ImageView deleteImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.delete_image);
            if (deleteImage != null) {
                id = R.id.search_edit;
                EditText searchEdit = (EditText) ViewBindings.findChildViewById(rootView, R.id.search_edit);
                if (searchEdit != null) {
                    id = R.id.search_image;
                    ImageView searchImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.search_image);
                    if (searchImage != null) {
                        LinearLayout rootLayout = (LinearLayout) rootView;
                        return new ViewSearchLayoutBinding((LinearLayout) rootView, blackImage, deleteImage, searchEdit, searchImage, rootLayout);
                    }
                }
            }
        }
        // Reached when any of the four lookups returns null; id names the one that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ViewSearchLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewSearchLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the layout's own root is what goes to bind, and it is added to
        // parent only on request.
        View root = inflater.inflate(R.layout.view_search_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
