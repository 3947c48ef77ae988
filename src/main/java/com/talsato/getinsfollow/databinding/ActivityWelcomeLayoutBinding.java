/*
 * Binds the welcome screen's layout. inflate requires three ids under the inflated root, in the
 * order loading_image, start_logo_image, welcome_layout, and throws naming the first one that is
 * missing. Only the RelativeLayout root and loadingImage are kept in fields.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityWelcomeLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView loadingImage;

  /**
   * startLogoImage and welcomeLayout are accepted but not stored; inflate still refuses a layout
   * that lacks them.
   */
  public ActivityWelcomeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView loadingImage, @NonNull ImageView startLogoImage,
      @NonNull RelativeLayout welcomeLayout) {
    this.rootView = rootView;
    this.loadingImage = loadingImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.activity_welcome_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.loading_image;
      ImageView loadingImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (loadingImage == null) {
        break missingId;
      }

      id = R.id.start_logo_image;
      ImageView startLogoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (startLogoImage == null) {
        break missingId;
      }

      // findChildViewById searches the root's children and their descendants, not the root itself.
      // So welcome_layout must be on a nested view, or this lookup returns null and inflate
      // throws.
      id = R.id.welcome_layout;
      RelativeLayout welcomeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (welcomeLayout == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout at the top of the layout.
      return new ActivityWelcomeLayoutBinding((RelativeLayout) rootView, loadingImage, startLogoImage,
          welcomeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
