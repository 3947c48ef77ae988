/*
 * Binds the update dialog's layout while exposing only its LinearLayout root. inflate still looks
 * up seven ids under that root in a fixed order, from the progress text through the progress bar.
 * It throws a NullPointerException naming the first absent one, so the layout must contain all of
 * them even though no field keeps them. Callers that need a child view must look it up through
 * getRoot().
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class DialogUpdateLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Only rootView is stored; the seven views are taken in and dropped.
   */
  public DialogUpdateLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView downloadingProgressText, @NonNull View fuixAppUpdateCloseButton,
      @NonNull TextView fuixAppUpdateDesc, @NonNull TextView fuixAppUpdateTitle,
      @NonNull TextView fuixAppUpdateUpdateButton, @NonNull TextView fuixAppUpdateWhatIsNew,
      @NonNull ProgressBar updateProgressBar) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root; attaching to parent happens
    // manually when attachToParent is true.
    View rootView = inflater.inflate(R.layout.dialog_update_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each step records id before searching, so a break always leaves the failing id for the
    // message after the block.
    missingId: {
      id = R.id.downloading_progress_text;
      TextView downloadingProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (downloadingProgressText == null) {
        break missingId;
      }

      id = R.id.fuix_app_update_close_button;
      // No cast, so fuix_app_update_close_button may be any view type; only its presence is
      // required.
      View fuixAppUpdateCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (fuixAppUpdateCloseButton == null) {
        break missingId;
      }

      id = R.id.fuix_app_update_desc;
      TextView fuixAppUpdateDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fuixAppUpdateDesc == null) {
        break missingId;
      }

      id = R.id.fuix_app_update_title;
      TextView fuixAppUpdateTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fuixAppUpdateTitle == null) {
        break missingId;
      }

      id = R.id.fuix_app_update_update_button;
      TextView fuixAppUpdateUpdateButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fuixAppUpdateUpdateButton == null) {
        break missingId;
      }

      id = R.id.fuix_app_update_what_is_new;
      TextView fuixAppUpdateWhatIsNew = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fuixAppUpdateWhatIsNew == null) {
        break missingId;
      }

      id = R.id.update_progress_bar;
      // This is the last lookup. A view under this id that is not a ProgressBar fails the cast
      // with ClassCastException rather than reaching the null check.
      ProgressBar updateProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the layout.
      return new DialogUpdateLayoutBinding((LinearLayout) rootView, downloadingProgressText,
          fuixAppUpdateCloseButton, fuixAppUpdateDesc, fuixAppUpdateTitle,
          fuixAppUpdateUpdateButton, fuixAppUpdateWhatIsNew, updateProgressBar);
    }
    // For example, with fuix_app_update_title absent, three lookups pass, and the message ends in
    // id/fuix_app_update_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
