/*
 * Binds the hashtag dialog's layout. inflate builds the tree, requires four ids below its
 * FrameLayout root, and passes them to the constructor, which keeps all of them in public fields.
 * A missing id ends the labeled block early and becomes a NullPointerException carrying that id's
 * resource name. getRoot returns the root for the dialog to use as its content.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class DialogHashtagLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView closeImage;

  /**
   * Typed as TextView, so the layout may use a TextView or any subclass for this control.
   */
  @NonNull
  public final TextView copyHashtagButton;

  @NonNull
  public final RecyclerView hashtagRecyclerView;

  @NonNull
  public final TextView hashtagTitleText;

  public DialogHashtagLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeImage,
      @NonNull TextView copyHashtagButton, @NonNull RecyclerView hashtagRecyclerView,
      @NonNull TextView hashtagTitleText) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.copyHashtagButton = copyHashtagButton;
    this.hashtagRecyclerView = hashtagRecyclerView;
    this.hashtagTitleText = hashtagTitleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHashtagLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHashtagLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so rootView is the layout root and not parent; attaching, when requested,
    // is done by addView below.
    View rootView = inflater.inflate(R.layout.dialog_hashtag_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookup order is close_image, copy_hashtag_button, hashtag_recycler_view, hashtag_title_text.
    // The first one that returns null decides which id the exception names.
    missingId: {
      id = R.id.close_image;
      ImageView closeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.copy_hashtag_button;
      TextView copyHashtagButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (copyHashtagButton == null) {
        break missingId;
      }

      id = R.id.hashtag_recycler_view;
      // A null result means the id is absent; a view of another class fails the cast with
      // ClassCastException before the check.
      RecyclerView hashtagRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (hashtagRecyclerView == null) {
        break missingId;
      }

      id = R.id.hashtag_title_text;
      TextView hashtagTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hashtagTitleText == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a FrameLayout.
      return new DialogHashtagLayoutBinding((FrameLayout) rootView, closeImage, copyHashtagButton,
          hashtagRecyclerView, hashtagTitleText);
    }
    // For example, if only hashtag_title_text is missing, the first three lookups pass and id is
    // R.id.hashtag_title_text here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
