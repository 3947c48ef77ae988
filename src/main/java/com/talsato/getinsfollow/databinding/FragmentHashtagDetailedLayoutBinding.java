/*
 * Binds the hashtag detail fragment's layout. inflate requires three views below its FrameLayout
 * root: an ItemVisibleRecyclerView, a PromptLayout and a SwipeRefreshLayout. The constructor
 * stores all three with the root in public fields. A missing id breaks out of the labeled block
 * into a NullPointerException naming it, and a view of the wrong class fails its cast.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;
import com.talsato.getinsfollow.hashtag.view.ItemVisibleRecyclerView;
import com.talsato.getinsfollow.hashtag.view.PromptLayout;

import androidx.viewbinding.ViewBindings;

public final class FragmentHashtagDetailedLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ItemVisibleRecyclerView hashtagDetailedRecyclerView;

  @NonNull
  public final PromptLayout promptLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentHashtagDetailedLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ItemVisibleRecyclerView hashtagDetailedRecyclerView,
      @NonNull PromptLayout promptLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.hashtagDetailedRecyclerView = hashtagDetailedRecyclerView;
    this.promptLayout = promptLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHashtagDetailedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root gets no parent-derived layout
    // params. A fragment normally uses the three-argument form with its container and
    // attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHashtagDetailedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so rootView is the layout root; if attachToParent is true, the
    // addView below attaches it.
    View rootView = inflater.inflate(R.layout.fragment_hashtag_detailed_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order, and the first one that returns null is the one reported.
    missingId: {
      id = R.id.hashtag_detailed_recycler_view;
      // The cast requires the view under hashtag_detailed_recycler_view to be an
      // ItemVisibleRecyclerView or a subclass, or ClassCastException is thrown.
      ItemVisibleRecyclerView hashtagDetailedRecyclerView =
          (ItemVisibleRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (hashtagDetailedRecyclerView == null) {
        break missingId;
      }

      id = R.id.prompt_layout;
      PromptLayout promptLayout = (PromptLayout) ViewBindings.findChildViewById(rootView, id);
      if (promptLayout == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The root cast requires a FrameLayout at the
      // top of the layout.
      return new FragmentHashtagDetailedLayoutBinding((FrameLayout) rootView,
          hashtagDetailedRecyclerView, promptLayout, swipeRefreshLayout);
    }
    // For example, if prompt_layout is missing, the recycler view lookup passes, id is
    // R.id.prompt_layout, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
