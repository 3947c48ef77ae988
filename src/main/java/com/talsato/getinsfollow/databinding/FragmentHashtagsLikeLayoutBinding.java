/*
 * Inflates the hashtag likes fragment layout and exposes its list, the PromptLayout held as
 * noLikeTipLayout, and the swipe-refresh container as typed fields. Both inflate methods end in
 * the three-argument one, which checks each child by id before building the binding. getRoot
 * returns the FrameLayout root.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;
import com.talsato.getinsfollow.hashtag.view.PromptLayout;

import androidx.viewbinding.ViewBindings;

public final class FragmentHashtagsLikeLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final RecyclerView likeRecyclerView;

    @NonNull
    public final PromptLayout noLikeTipLayout;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    public FragmentHashtagsLikeLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView likeRecyclerView, @NonNull PromptLayout noLikeTipLayout,
            @NonNull SwipeRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.likeRecyclerView = likeRecyclerView;
        this.noLikeTipLayout = noLikeTipLayout;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHashtagsLikeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so root layout attributes that depend on a container's
        // LayoutParams are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHashtagsLikeLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater itself never attaches the view; the step below adds it when asked, so
        // rootView stays the layout root either way.
        View rootView = inflater.inflate(R.layout.fragment_hashtags_like_layout, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // Children are checked in the order list, tip view, refresh container. If both the tip
        // view and the refresh container were missing, only no_like_tip_layout would be named, as
        // the first break ends the search.
        missingId: {
            id = R.id.like_recycler_view;
            RecyclerView likeRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (likeRecyclerView == null) {
                break missingId;
            }

            id = R.id.no_like_tip_layout;
            PromptLayout noLikeTipLayout = (PromptLayout) ViewBindings.findChildViewById(rootView, id);
            if (noLikeTipLayout == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The cast to FrameLayout fails with ClassCastException if the layout's root is some
            // other type.
            return new FragmentHashtagsLikeLayoutBinding((FrameLayout) rootView, likeRecyclerView,
                  noLikeTipLayout, refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
