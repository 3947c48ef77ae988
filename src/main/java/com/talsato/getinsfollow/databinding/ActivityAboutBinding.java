/*
 * Holds the about screen's root LinearLayout and its two required child views. inflate builds the
 * view tree, adds it to a parent when asked, and passes it to bind. bind looks each child up by id
 * and fails at once if one is missing.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsato.getinsfollow.R;

/**
 * Binds activity_about: the version text and the check-update row.
 */
public final class ActivityAboutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout llCheckUpdate;

    @NonNull
    public final TextView tvVersion;

    public ActivityAboutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout llCheckUpdate,
            @NonNull TextView tvVersion) {
        this.rootView = rootView;
        this.llCheckUpdate = llCheckUpdate;
        this.tvVersion = tvVersion;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the parent only supplies layout params; when
        // attachToParent is true, parent must not be null.
        View rootView = inflater.inflate(R.layout.activity_about, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static ActivityAboutBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so breaking out leaves id at the first missing view, for
        // example tv_version when only that view is absent.
        missingId: {
            id = R.id.ll_check_update;
            LinearLayout llCheckUpdate = ViewBindings.findChildViewById(rootView, id);
            if (llCheckUpdate == null) {
                break missingId;
            }

            id = R.id.tv_version;
            TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            // The root is cast to LinearLayout; a root of another type throws ClassCastException.
            return new ActivityAboutBinding((LinearLayout) rootView, llCheckUpdate, tvVersion);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
