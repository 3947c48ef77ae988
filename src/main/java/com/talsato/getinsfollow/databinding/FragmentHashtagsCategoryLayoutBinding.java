/*
 * Inflates the hashtag category fragment layout and exposes its list, prompt view and
 * swipe-refresh container as typed fields. The static inflate methods load the layout, optionally
 * attach it, look up each required child by id and hand the children to the constructor. getRoot
 * returns the FrameLayout root. A missing child makes inflate throw rather than return a partial
 * binding.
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

public final class FragmentHashtagsCategoryLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final RecyclerView categoryRecyclerView;

    @NonNull
    public final PromptLayout promptLayout;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    public FragmentHashtagsCategoryLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView categoryRecyclerView, @NonNull PromptLayout promptLayout,
            @NonNull SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.categoryRecyclerView = categoryRecyclerView;
        this.promptLayout = promptLayout;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHashtagsCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHashtagsCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater derive the root's layout
        // parameters from the parent without adding it. The returned view is therefore the layout
        // root itself, and attaching is done by hand below.
        View rootView = inflater.inflate(R.layout.fragment_hashtags_category_layout, parent, false);
        // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // Breaking out of this labeled block skips the return and falls to the throw, with id
        // still set to the view not found; for example, if the prompt view is absent, id equals
        // R.id.prompt_layout there.
        missingId: {
            id = R.id.category_recycler_view;
            RecyclerView categoryRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (categoryRecyclerView == null) {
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

            return new FragmentHashtagsCategoryLayoutBinding((FrameLayout) rootView, categoryRecyclerView,
                  promptLayout, swipeRefreshLayout);
        }
        // getResourceName turns the numeric id into its full package:id/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
