/*
 * Turns the login screen's layout resource into an object that holds its views. inflate builds the
 * view tree, then looks up each required child by id in a fixed order. If every lookup succeeds,
 * it hands the views to the constructor; otherwise it throws, naming the first id it could not
 * find. The constructor keeps the RelativeLayout root and the views a screen works with in public
 * final fields, and a few required views are taken in without being stored. getRoot returns that
 * root for the caller to show or attach.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView errorTipText;

  @NonNull
  public final TextView forgetPasswordText;

  @NonNull
  public final LinearLayout llPwdGroup;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText mailEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final ImageView passwordVisibilityImage;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final RelativeLayout rlEmailGourp;

  @NonNull
  public final TextView signUpText;

  /**
   * Receives every view inflate found, with rootView first and the rest in lookup order. apiTest,
   * mailImage, passwordImage and privacyPolicyLayout are accepted but get no field, yet inflate
   * still fails if any of them is missing from the layout.
   */
  public ActivityLoginLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button apiTest,
      @NonNull TextView errorTipText, @NonNull TextView forgetPasswordText,
      @NonNull LinearLayout llPwdGroup, @NonNull Button loginButton, @NonNull EditText mailEditText,
      @NonNull ImageView mailImage, @NonNull EditText passwordEditText,
      @NonNull ImageView passwordImage, @NonNull ImageView passwordVisibilityImage,
      @NonNull LinearLayout privacyPolicyLayout, @NonNull TextView privacyPolicyText,
      @NonNull RelativeLayout rlEmailGourp, @NonNull TextView signUpText) {
    this.rootView = rootView;
    this.errorTipText = errorTipText;
    this.forgetPasswordText = forgetPasswordText;
    this.llPwdGroup = llPwdGroup;
    this.loginButton = loginButton;
    this.mailEditText = mailEditText;
    this.passwordEditText = passwordEditText;
    this.passwordVisibilityImage = passwordVisibilityImage;
    this.privacyPolicyText = privacyPolicyText;
    this.rlEmailGourp = rlEmailGourp;
    this.signUpText = signUpText;
  }

  // The name LoginActivity reads the field under.
  public RelativeLayout getRlEmailGroup() { return rlEmailGourp; }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes have no parent to turn them into layout
    // params, and nothing is attached; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not passed on. With true, the inflater would return parent
    // instead of the layout's own root. So the tree is inflated detached, with parent still
    // supplying layout params, and is added by hand on the next lines.
    View rootView = inflater.inflate(R.layout.activity_login_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each lookup sets id first and breaks out of this block when the result is null, so the code
    // after the block always sees the id that failed. Because lookups run in this order, only the
    // first missing view is reported.
    missingId: {
      id = R.id.api_test;
      // A missing view gives null and is caught by the check below. A view under api_test that is
      // not a Button instead fails the cast with ClassCastException.
      Button apiTest = (Button) ViewBindings.findChildViewById(rootView, id);
      if (apiTest == null) {
        break missingId;
      }

      id = R.id.error_tip_text;
      TextView errorTipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorTipText == null) {
        break missingId;
      }

      id = R.id.forget_password_text;
      TextView forgetPasswordText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (forgetPasswordText == null) {
        break missingId;
      }

      id = R.id.ll_pwd_group;
      LinearLayout llPwdGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPwdGroup == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.mail_edit_text;
      EditText mailEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (mailEditText == null) {
        break missingId;
      }

      id = R.id.mail_image;
      ImageView mailImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mailImage == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      EditText passwordEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.password_image;
      ImageView passwordImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (passwordImage == null) {
        break missingId;
      }

      id = R.id.password_visibility_image;
      ImageView passwordVisibilityImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (passwordVisibilityImage == null) {
        break missingId;
      }

      id = R.id.privacy_policy_layout;
      LinearLayout privacyPolicyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text;
      TextView privacyPolicyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.rl_email_gourp;
      RelativeLayout rlEmailGourp = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlEmailGourp == null) {
        break missingId;
      }

      id = R.id.sign_up_text;
      TextView signUpText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (signUpText == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned a view. The root cast requires the
      // layout's top element to be a RelativeLayout.
      return new ActivityLoginLayoutBinding((RelativeLayout) rootView, apiTest, errorTipText,
          forgetPasswordText, llPwdGroup, loginButton, mailEditText, mailImage, passwordEditText,
          passwordImage, passwordVisibilityImage, privacyPolicyLayout, privacyPolicyText,
          rlEmailGourp, signUpText);
    }
    // getResourceName gives the full package:type/entry name. For example, if mail_edit_text is
    // absent, the five lookups before it pass, break leaves id at R.id.mail_edit_text, and the
    // message ends in id/mail_edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
