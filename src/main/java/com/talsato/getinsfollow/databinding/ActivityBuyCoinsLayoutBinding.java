/*
 * Wraps the buy-coins layout, whose root is a LinearLayout holding one required RecyclerView. bind
 * finds that list by id and throws if it is absent, so any binding returned has a recyclerView.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talsato.getinsfollow.R;

/**
 * Binds activity_buy_coins_layout: the product list.
 */
public final class ActivityBuyCoinsLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    public ActivityBuyCoinsLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBuyCoinsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBuyCoinsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root stays detached at inflate and is added to parent afterwards only on request; a
        // null parent then fails in addView.
        View rootView = inflater.inflate(R.layout.activity_buy_coins_layout, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static ActivityBuyCoinsLayoutBinding bind(@NonNull View rootView) {
        int id;
        // With only one required view, breaking out always leaves id at recycler_view, which the
        // exception message then names.
        missingId: {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new ActivityBuyCoinsLayoutBinding((LinearLayout) rootView, recyclerView);
        }
        // getResourceName gives the full name, with package, type and entry, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
