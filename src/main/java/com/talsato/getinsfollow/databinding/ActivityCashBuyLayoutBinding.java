/*
 * Wraps the payment page layout so callers reach its progress bar and web view as typed fields
 * instead of looking them up. Both inflate overloads end in bind, which finds both children and
 * either returns a complete binding or throws with the resource name of the view it could not
 * find.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsato.getinsfollow.R;

/**
 * Binds activity_cash_buy_layout: the page load progress and the payment page.
 */
public final class ActivityCashBuyLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final WebView webView;

    public ActivityCashBuyLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar progressBar,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCashBuyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCashBuyLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout's own root rather than parent.
        // The root is then added by hand, which needs a non-null parent whenever attachToParent is
        // true.
        View rootView = inflater.inflate(R.layout.activity_cash_buy_layout, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static ActivityCashBuyLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id first, so breaking out of the block leaves id on the view not
        // found. If web_view is absent, for example, the message ends with that view's resource
        // name.
        missingId: {
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new ActivityCashBuyLayoutBinding((LinearLayout) rootView, progressBar, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
