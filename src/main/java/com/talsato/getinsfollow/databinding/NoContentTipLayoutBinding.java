/*
 * Inflates a layout made of an ImageView and LinearLayout used for loading, a SwipeRefreshLayout,
 * an ImageView and two TextViews, and keeps each child in a final field. The three-argument
 * inflate looks the children up one at a time in a fixed order, and the first one that is absent
 * stops the lookup. That child's id is then named in a NullPointerException, so a caller gets
 * either a binding with every field set or an exception. getRoot returns the root FrameLayout so
 * the caller can place it in a view hierarchy.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class NoContentTipLayoutBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final ImageView loadingImage;
    public final LinearLayout loadingLayout;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView tipDescText;
    public final ImageView tipImage;
    public final TextView tipTitleText;

    public NoContentTipLayoutBinding(FrameLayout rootView, ImageView loadingImage, LinearLayout loadingLayout, SwipeRefreshLayout swipeRefreshLayout, TextView tipDescText, ImageView tipImage, TextView tipTitleText) {
        this.rootView = rootView;
        this.loadingImage = loadingImage;
        this.loadingLayout = loadingLayout;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tipDescText = tipDescText;
        this.tipImage = tipImage;
        this.tipTitleText = tipTitleText;
    }

    /**
     * Passes no parent, so the view is not attached and gets no layout params from a parent.
     */
    public static NoContentTipLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NoContentTipLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false so that the result is the layout's own root; attaching is
        // done by the next step instead. With attachToParent true, parent must be non-null or
        // addView fails.
        View root = inflater.inflate(R.layout.no_content_tip_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // id is set before each lookup, so when a lookup fails it already names the view that was
        // missing.
        int id = R.id.loading_image;
        ImageView loadingImage = (ImageView) ViewBindings.findChildViewById(root, R.id.loading_image);
        if (loadingImage != null) {
            id = R.id.loading_layout;
            LinearLayout loadingLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.loading_layout);
            if (loadingLayout != null) {
                id = R.id.swipe_refresh_layout;
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(root, R.id.swipe_refresh_layout);
                if (swipeRefreshLayout != null) {
                    id = R.id.tip_desc_text;
                    TextView tipDescText = (TextView) ViewBindings.findChildViewById(root, R.id.tip_desc_text);
                    if (tipDescText != null) {
                        id = R.id.tip_image;
                        ImageView tipImage = (ImageView) ViewBindings.findChildViewById(root, R.id.tip_image);
                        if (tipImage != null) {
                            id = R.id.tip_title_text;
                            TextView tipTitleText = (TextView) ViewBindings.findChildViewById(root, R.id.tip_title_text);
                            if (tipTitleText != null) {
                                // The cast assumes the layout's top-level element is a
                                // FrameLayout; any other type throws ClassCastException here.
                                return new NoContentTipLayoutBinding((FrameLayout) root, loadingImage, loadingLayout, swipeRefreshLayout, tipDescText, tipImage, tipTitleText);
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. getResourceName turns the int id into its resource
        // name, for example a missing title gives the name of R.id.tip_title_text.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
