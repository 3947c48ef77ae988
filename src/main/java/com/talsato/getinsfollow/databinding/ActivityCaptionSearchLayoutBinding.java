/*
 * Wraps the caption search layout: inflate builds it and checks that the header view and the
 * SearchLayout exist, throwing with the missing id otherwise. Only the root and the SearchLayout
 * are kept.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;
import com.talsato.getinsfollow.hashtag.view.SearchLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Binds activity_caption_search_layout: the (hidden) title bar and the SearchLayout.
 */
public final class ActivityCaptionSearchLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SearchLayout searchLayout;

  /**
   * appHeaderLayout must be passed in but is not stored.
   */
  public ActivityCaptionSearchLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View appHeaderLayout, @NonNull SearchLayout searchLayout) {
    this.rootView = rootView;
    this.searchLayout = searchLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCaptionSearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCaptionSearchLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // There is no separate bind here: inflate does the lookups itself, after attaching to parent
    // if asked, so parent must be non-null then.
    View rootView = inflater.inflate(R.layout.activity_caption_search_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.app_header_layout;
      View appHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (appHeaderLayout == null) {
        break missingId;
      }

      // SearchLayout holds a view_search_layout include with the same id; the SearchLayout comes
      // first in the tree and is the one found.
      id = R.id.search_layout;
      // The cast throws ClassCastException if the view found under this id is not a SearchLayout.
      SearchLayout searchLayout = (SearchLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      return new ActivityCaptionSearchLayoutBinding((LinearLayout) rootView, appHeaderLayout,
          searchLayout);
    }
    // id still holds the id whose lookup failed, for example app_header_layout when the header is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
