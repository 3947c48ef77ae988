/*
 * Binds the registration screen's layout. inflate makes twenty id lookups under the inflated root
 * in a fixed order, and any null result sends control past the labeled block to an exception that
 * names that id. On success, the constructor stores the RelativeLayout root and fourteen views in
 * public final fields; the icon images, the privacy policy container and the already-account text
 * are required but not kept. The three getters return some of those same fields under other names,
 * and getRoot returns the root.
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

public final class ActivityRegisterLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView errorTipText;

  @NonNull
  public final LinearLayout llEmailGroup;

  @NonNull
  public final LinearLayout llNameGroup;

  @NonNull
  public final LinearLayout llPwdGroup;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final EditText registerConfirmPasswordEditText;

  @NonNull
  public final ImageView registerConfirmPasswordVisibilityImage;

  @NonNull
  public final EditText registerMailEditText;

  @NonNull
  public final EditText registerNameEditText;

  @NonNull
  public final EditText registerPasswordEditText;

  @NonNull
  public final ImageView registerPasswordVisibilityImage;

  @NonNull
  public final RelativeLayout rlPwdAgainGroup;

  /**
   * Parameters follow the lookup order in inflate. privacyPolicyLayout,
   * registerAlreadyAccountLoginText and the four plain icon images (mail, name, password, confirm
   * password) are accepted but assigned to no field. Only the visibility images and edit texts are
   * exposed.
   */
  public ActivityRegisterLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView errorTipText, @NonNull LinearLayout llEmailGroup,
      @NonNull LinearLayout llNameGroup, @NonNull LinearLayout llPwdGroup,
      @NonNull TextView loginText, @NonNull LinearLayout privacyPolicyLayout,
      @NonNull TextView privacyPolicyText, @NonNull TextView registerAlreadyAccountLoginText,
      @NonNull Button registerButton, @NonNull EditText registerConfirmPasswordEditText,
      @NonNull ImageView registerConfirmPasswordImage,
      @NonNull ImageView registerConfirmPasswordVisibilityImage,
      @NonNull EditText registerMailEditText, @NonNull ImageView registerMailImage,
      @NonNull EditText registerNameEditText, @NonNull ImageView registerNameImage,
      @NonNull EditText registerPasswordEditText, @NonNull ImageView registerPasswordImage,
      @NonNull ImageView registerPasswordVisibilityImage,
      @NonNull RelativeLayout rlPwdAgainGroup) {
    this.rootView = rootView;
    this.errorTipText = errorTipText;
    this.llEmailGroup = llEmailGroup;
    this.llNameGroup = llNameGroup;
    this.llPwdGroup = llPwdGroup;
    this.loginText = loginText;
    this.privacyPolicyText = privacyPolicyText;
    this.registerButton = registerButton;
    this.registerConfirmPasswordEditText = registerConfirmPasswordEditText;
    this.registerConfirmPasswordVisibilityImage = registerConfirmPasswordVisibilityImage;
    this.registerMailEditText = registerMailEditText;
    this.registerNameEditText = registerNameEditText;
    this.registerPasswordEditText = registerPasswordEditText;
    this.registerPasswordVisibilityImage = registerPasswordVisibilityImage;
    this.rlPwdAgainGroup = rlPwdAgainGroup;
  }

  // The names RegisterActivity reads the fields under.
  public EditText getConfirmPasswordEdit() { return registerConfirmPasswordEditText; }

  /**
   * Returns the same view as the registerPasswordEditText field under a second name.
   * getNameEditText below does the same for registerNameEditText, so either name can be used.
   */
  public EditText getPasswordEditText() { return registerPasswordEditText; }

  public EditText getNameEditText() { return registerNameEditText; }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attaching; the root gets no layout params from
    // a parent, and the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps rootView as the inflated layout root even when attachToParent is
    // true; the manual addView that follows does the attaching.
    View rootView = inflater.inflate(R.layout.activity_register_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run top to bottom and stop at the first null, so if several ids are missing only the
    // earliest in this order is reported.
    missingId: {
      // error_tip_text, ll_pwd_group and the privacy_policy ids also appear in the login binding.
      // R ids are shared across layouts, but each binding searches only the tree it just inflated.
      id = R.id.error_tip_text;
      // A null result means the id is missing; a view of the wrong class is not caught by the
      // check but fails the cast with ClassCastException.
      TextView errorTipText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorTipText == null) {
        break missingId;
      }

      id = R.id.ll_email_group;
      LinearLayout llEmailGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llEmailGroup == null) {
        break missingId;
      }

      id = R.id.ll_name_group;
      LinearLayout llNameGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llNameGroup == null) {
        break missingId;
      }

      id = R.id.ll_pwd_group;
      LinearLayout llPwdGroup = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPwdGroup == null) {
        break missingId;
      }

      id = R.id.login_text;
      TextView loginText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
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

      // Required even though no field holds it, so removing this view from the layout makes
      // inflate throw.
      id = R.id.register_already_account_login_text;
      TextView registerAlreadyAccountLoginText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (registerAlreadyAccountLoginText == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_confirm_password_edit_text;
      EditText registerConfirmPasswordEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (registerConfirmPasswordEditText == null) {
        break missingId;
      }

      // This image and the other plain icon images further down are checked for presence only and
      // then passed to the constructor, which drops them.
      id = R.id.register_confirm_password_image;
      ImageView registerConfirmPasswordImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (registerConfirmPasswordImage == null) {
        break missingId;
      }

      id = R.id.register_confirm_password_visibility_image;
      ImageView registerConfirmPasswordVisibilityImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (registerConfirmPasswordVisibilityImage == null) {
        break missingId;
      }

      id = R.id.register_mail_edit_text;
      EditText registerMailEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (registerMailEditText == null) {
        break missingId;
      }

      id = R.id.register_mail_image;
      ImageView registerMailImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (registerMailImage == null) {
        break missingId;
      }

      id = R.id.register_name_edit_text;
      EditText registerNameEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (registerNameEditText == null) {
        break missingId;
      }

      id = R.id.register_name_image;
      ImageView registerNameImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (registerNameImage == null) {
        break missingId;
      }

      id = R.id.register_password_edit_text;
      EditText registerPasswordEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordEditText == null) {
        break missingId;
      }

      id = R.id.register_password_image;
      ImageView registerPasswordImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordImage == null) {
        break missingId;
      }

      id = R.id.register_password_visibility_image;
      ImageView registerPasswordVisibilityImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordVisibilityImage == null) {
        break missingId;
      }

      // This is the last lookup. If it fails, all nineteen earlier views were found, and the
      // message names rl_pwd_again_group.
      id = R.id.rl_pwd_again_group;
      RelativeLayout rlPwdAgainGroup = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlPwdAgainGroup == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a RelativeLayout, or it throws
      // ClassCastException.
      return new ActivityRegisterLayoutBinding((RelativeLayout) rootView, errorTipText, llEmailGroup,
          llNameGroup, llPwdGroup, loginText, privacyPolicyLayout, privacyPolicyText,
          registerAlreadyAccountLoginText, registerButton, registerConfirmPasswordEditText,
          registerConfirmPasswordImage, registerConfirmPasswordVisibilityImage,
          registerMailEditText, registerMailImage, registerNameEditText, registerNameImage,
          registerPasswordEditText, registerPasswordImage, registerPasswordVisibilityImage,
          rlPwdAgainGroup);
    }
    // id still holds the lookup that failed. For example, with register_mail_edit_text absent,
    // twelve lookups pass, and the message ends in the package:id/entry name of
    // register_mail_edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
