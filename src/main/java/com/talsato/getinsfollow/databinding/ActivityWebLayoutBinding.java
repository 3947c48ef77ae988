/*
 * Inflates the web page layout and returns it only once its web view has been found. The single
 * lookup follows the same pattern as the other bindings: set id, search under the root, and break
 * to the throw on null. The webView field gives callers direct access to that view without
 * searching again.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syretor.android.framework.uix.view.SyretorWebView;
import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds activity_web_layout. Its root must be a LinearLayout holding a SyretorWebView with id
 * web_view.
 */
public final class ActivityWebLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SyretorWebView webView;

  public ActivityWebLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SyretorWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so rootView is the layout's own root; when attachToParent is
    // true, it is added to parent by hand just below.
    View rootView = inflater.inflate(R.layout.activity_web_layout, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.web_view;
      SyretorWebView webView = (SyretorWebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after web_view was found. The root cast fails with ClassCastException unless
      // the layout's top element is a LinearLayout.
      return new ActivityWebLayoutBinding((LinearLayout) rootView, webView);
    }
    // With only one lookup in the block, a break here always means web_view was missing, so the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
