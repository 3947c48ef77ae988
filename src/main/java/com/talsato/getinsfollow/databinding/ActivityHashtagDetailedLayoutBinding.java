/*
 * Binds the hashtag detail screen's LinearLayout root together with the FrameLayout used as the
 * fragment container. The three-argument inflate inflates the layout and optionally attaches it.
 * It then checks that both the header and the container exist, throwing with the missing view's
 * name otherwise.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds activity_hashtag_detailed_layout: the title bar and the container HashtagDetailedActivity
 * adds its fragment to.
 */
public final class ActivityHashtagDetailedLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout hashtagDetailedFragment;

  public ActivityHashtagDetailedLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View appHeaderLayout, @NonNull FrameLayout hashtagDetailedFragment) {
    this.rootView = rootView;
    this.hashtagDetailedFragment = hashtagDetailedFragment;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHashtagDetailedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHashtagDetailedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so rootView is the inflated layout itself. Attaching afterwards
    // requires a non-null parent when attachToParent is true.
    View rootView = inflater.inflate(R.layout.activity_hashtag_detailed_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      // The header view must be present for binding to succeed. If it is absent, the exception
      // names app_header_layout before the container is ever checked.
      id = R.id.app_header_layout;
      View appHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (appHeaderLayout == null) {
        break missingId;
      }

      id = R.id.hashtag_detailed_fragment;
      FrameLayout hashtagDetailedFragment = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (hashtagDetailedFragment == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new ActivityHashtagDetailedLayoutBinding((LinearLayout) rootView, appHeaderLayout,
          hashtagDetailedFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
