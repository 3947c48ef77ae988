/*
 * Inflates a layout with a loading area, an embedded search bar, a result area with a
 * RecyclerView, and TextViews, and keeps references to them. The embedded search bar is wrapped in
 * its own ViewSearchLayoutBinding through that class's bind. This checks the search bar's children
 * as part of the same inflate call. Every required child is found in a fixed order, and the first
 * missing one ends the chain with a NullPointerException that names its resource id. getRoot
 * returns the root LinearLayout.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ViewCaptionSearchLayoutBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final ImageView loadingImage;

    public final LinearLayout loadingLayout;

    /**
     * Holds a binding for the embedded search bar rather than a raw view, so its EditText and
     * images are reached through searchLayout.searchEdit and the like.
     */
    public final ViewSearchLayoutBinding searchLayout;

    public final LinearLayout searchResultLayout;

    public final RecyclerView searchResultRecyclerView;

    public final TextView tipDescText;

    public ViewCaptionSearchLayoutBinding(LinearLayout rootView, ImageView loadingImage, LinearLayout loadingLayout, ViewSearchLayoutBinding searchLayout, LinearLayout searchResultLayout, RecyclerView searchResultRecyclerView, TextView searchResultText, TextView tipDescText) {
        this.rootView = rootView;
        this.loadingImage = loadingImage;
        this.loadingLayout = loadingLayout;
        this.searchLayout = searchLayout;
        this.searchResultLayout = searchResultLayout;
        this.searchResultRecyclerView = searchResultRecyclerView;
        this.tipDescText = tipDescText;
    }

    /**
     * Passes no parent, so the inflated view stays detached and gets no layout params from a
     * parent.
     */
    public static ViewCaptionSearchLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ViewCaptionSearchLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the returned view is this layout's root, and it is added
        // below only when asked. With attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.view_caption_search_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // id always holds the view being looked up, so the final throw names the first child that
        // is missing.
        int id = R.id.loading_image;
        ImageView loadingImage = (ImageView) ViewBindings.findChildViewById(root, R.id.loading_image);
        if (loadingImage != null) {
            id = R.id.loading_layout;
            LinearLayout loadingLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.loading_layout);
            if (loadingLayout != null) {
                id = R.id.search_layout;
                // Fetched as a plain View because ViewSearchLayoutBinding.bind does its own
                // lookups and casts on it.
                View searchLayout = ViewBindings.findChildViewById(root, R.id.search_layout);
                if (searchLayout != null) {
                    // bind runs before the remaining lookups. If a search bar child is missing,
                    // bind throws its own NullPointerException, and the result views below are
                    // never checked.
                    ViewSearchLayoutBinding binding = ViewSearchLayoutBinding.bind(searchLayout);
                    id = R.id.search_result_layout;
                    LinearLayout searchResultLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.search_result_layout);
                    if (searchResultLayout != null) {
                        id = R.id.search_result_recycler_view;
                        RecyclerView searchResultRecyclerView = (RecyclerView) ViewBindings.findChildViewById(root, R.id.search_result_recycler_view);
                        if (searchResultRecyclerView != null) {
                            id = R.id.search_result_text;
                            // This view must be present for the binding to be built, even though
                            // it is found after the RecyclerView.
                            TextView searchResultText = (TextView) ViewBindings.findChildViewById(root, R.id.search_result_text);
                            if (searchResultText != null) {
                                id = R.id.tip_desc_text;
                                TextView tipDescText = (TextView) ViewBindings.findChildViewById(root, R.id.tip_desc_text);
                                if (tipDescText != null) {
                                    // The cast requires the layout's top-level element to be a
                                    // LinearLayout, otherwise it throws ClassCastException.
                                    return new ViewCaptionSearchLayoutBinding((LinearLayout) root, loadingImage, loadingLayout, binding, searchResultLayout, searchResultRecyclerView, searchResultText, tipDescText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs when any lookup in the chain returned null, and reports the id set just before that
        // lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
