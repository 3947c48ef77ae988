/*
 * Holds typed references to the feedback screen's five views under a LinearLayout root. Both
 * inflate overloads funnel into bind. bind looks each view up in a fixed order and either returns
 * a binding with every field set or throws naming the first view that was not found.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsato.getinsfollow.R;

/**
 * Binds activity_feedback: email, description, image grid, privacy link and send button.
 */
public final class ActivityFeedbackBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView btnSend;

    @NonNull
    public final EditText descriptionEditText;

    @NonNull
    public final EditText emailEditText;

    @NonNull
    public final RecyclerView imageRecyclerView;

    @NonNull
    public final TextView privacyText;

    public ActivityFeedbackBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnSend,
            @NonNull EditText descriptionEditText,
            @NonNull EditText emailEditText,
            @NonNull RecyclerView imageRecyclerView,
            @NonNull TextView privacyText) {
        this.rootView = rootView;
        this.btnSend = btnSend;
        this.descriptionEditText = descriptionEditText;
        this.emailEditText = emailEditText;
        this.imageRecyclerView = imageRecyclerView;
        this.privacyText = privacyText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so the inflater returns the layout root rather than parent.
        // The root is added afterwards, and that call requires parent to be non-null when
        // attachToParent is true.
        View rootView = inflater.inflate(R.layout.activity_feedback, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so every failed check breaks out of the labelled block
        // with id still naming the missing view.
        int id;
        missingId: {
            id = R.id.btn_send;
            // The lookup searches below rootView, and the assignment casts to the declared type. A
            // view with this id but of another class therefore fails with ClassCastException
            // rather than the missing-view error.
            TextView btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.description_edit_text;
            EditText descriptionEditText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionEditText == null) {
                break missingId;
            }

            id = R.id.email_edit_text;
            EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
            if (emailEditText == null) {
                break missingId;
            }

            id = R.id.image_recycler_view;
            RecyclerView imageRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (imageRecyclerView == null) {
                break missingId;
            }

            id = R.id.privacy_text;
            TextView privacyText = ViewBindings.findChildViewById(rootView, id);
            if (privacyText == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // here.
            return new ActivityFeedbackBinding((LinearLayout) rootView, btnSend, descriptionEditText, emailEditText, imageRecyclerView, privacyText);
        }
        // getResourceName gives the package-qualified name, so when only the privacy text is
        // absent the message ends in id/privacy_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
