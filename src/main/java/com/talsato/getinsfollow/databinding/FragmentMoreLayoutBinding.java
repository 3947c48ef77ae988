/*
 * Inflates the layout of the more fragment, a RelativeLayout with a coin header and a list, and
 * exposes the coin count text, get-now button and RecyclerView as typed fields. inflate checks
 * seven children by id, including the background image, description texts and header layout that
 * no field keeps. Each of those must therefore still exist in the layout, or inflation fails.
 * getRoot returns the RelativeLayout root.
 */
package com.talsato.getinsfollow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMoreLayoutBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView coinsNumText;

    @NonNull
    public final TextView getNowButton;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Parameters follow the lookup order in inflate; only coinsNumText, getNowButton and
     * recyclerView are stored beside the root.
     */
    public FragmentMoreLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView coinsBgImage, @NonNull TextView coinsNumText,
            @NonNull TextView getCoinsDescText, @NonNull TextView getCoinsText,
            @NonNull TextView getNowButton, @NonNull RelativeLayout headerLayout,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.coinsNumText = coinsNumText;
        this.getNowButton = getNowButton;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMoreLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached view with no parent, so the caller must add getRoot to a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMoreLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that rootView is the inflated root and not the
        // parent; attaching follows separately.
        View rootView = inflater.inflate(R.layout.fragment_more_layout, parent, false);
        // Requires a non-null parent when true, since addView is called on it.
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // Seven lookups run in a fixed order, and the first null ends the block. If, say,
        // header_layout is missing, the five earlier views are found and id equals
        // R.id.header_layout at the break.
        missingId: {
            id = R.id.coins_bg_image;
            ImageView coinsBgImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (coinsBgImage == null) {
                break missingId;
            }

            id = R.id.coins_num_text;
            TextView coinsNumText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (coinsNumText == null) {
                break missingId;
            }

            id = R.id.get_coins_desc_text;
            TextView getCoinsDescText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (getCoinsDescText == null) {
                break missingId;
            }

            id = R.id.get_coins_text;
            TextView getCoinsText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (getCoinsText == null) {
                break missingId;
            }

            id = R.id.get_now_button;
            TextView getNowButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (getNowButton == null) {
                break missingId;
            }

            id = R.id.header_layout;
            RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a RelativeLayout.
            return new FragmentMoreLayoutBinding((RelativeLayout) rootView, coinsBgImage,
                  coinsNumText, getCoinsDescText, getCoinsText, getNowButton, headerLayout,
                  recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
