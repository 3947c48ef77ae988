/*
 * Gives the forgotten-password screen typed access to its four child views under a LinearLayout
 * root. The three-argument inflate does the view lookups itself, so there is no separate bind for
 * a view tree that already exists. The one-argument form delegates with no parent and no
 * attaching.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds activity_forget_password_layout: the email field, its error tip, the submit button and
 * the back-to-login group.
 */
public final class ActivityForgetPasswordLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final TextView errorTipText;

  @NonNull
  public final LinearLayout llLoginGroup;

  @NonNull
  public final Button submitButton;

  public ActivityForgetPasswordLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull EditText emailEditText, @NonNull TextView errorTipText,
      @NonNull LinearLayout llLoginGroup, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.emailEditText = emailEditText;
    this.errorTipText = errorTipText;
    this.llLoginGroup = llLoginGroup;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgetPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgetPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value as the layout root instead of parent. The
    // manual addView then needs parent to be non-null whenever attachToParent is true.
    View rootView = inflater.inflate(R.layout.activity_forget_password_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.email_edit_text;
      // Lookups run in the order email, error tip, login group, submit button, so when several
      // views are missing the error names the first of these.
      EditText emailEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.error_tip_text;
      TextView errorTipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorTipText == null) {
        break missingId;
      }

      id = R.id.ll_login_group;
      LinearLayout llLoginGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLoginGroup == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws. The binding is built only after all
      // four lookups succeed, so each of its fields is set.
      return new ActivityForgetPasswordLayoutBinding((LinearLayout) rootView, emailEditText,
          errorTipText, llLoginGroup, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
