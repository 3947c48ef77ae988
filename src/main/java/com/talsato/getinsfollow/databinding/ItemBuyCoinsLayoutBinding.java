/*
 * Inflates one row of the coin purchase list and exposes its coin count text and price text as
 * typed fields over a RelativeLayout root. inflate requires three children, including a coin image
 * that no field keeps, so removing that image from the layout makes inflation throw. The binding
 * is built only after all three lookups succeed.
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
import androidx.viewbinding.ViewBinding;

import com.talsato.getinsfollow.R;

import androidx.viewbinding.ViewBindings;

public final class ItemBuyCoinsLayoutBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final TextView coinsNumText;

    @NonNull
    public final TextView priceText;

    public ItemBuyCoinsLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView coinsImage, @NonNull TextView coinsNumText,
            @NonNull TextView priceText) {
        this.rootView = rootView;
        this.coinsNumText = coinsNumText;
        this.priceText = priceText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBuyCoinsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBuyCoinsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false sizes the row for its container while leaving it
        // unattached unless attachToParent asks otherwise.
        View rootView = inflater.inflate(R.layout.item_buy_coins_layout, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // Each required child is looked up in turn; the first one missing is reported by its id.
        int id;
        // The id lookups stop at the first miss; if price_text is absent, id is R.id.price_text
        // when control reaches the throw.
        missingId: {
            id = R.id.coins_image;
            ImageView coinsImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (coinsImage == null) {
                break missingId;
            }

            id = R.id.coins_num_text;
            TextView coinsNumText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (coinsNumText == null) {
                break missingId;
            }

            id = R.id.price_text;
            TextView priceText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            return new ItemBuyCoinsLayoutBinding((RelativeLayout) rootView, coinsImage, coinsNumText,
                  priceText);
        }
        // The numeric id is converted to a package:id/entry name so the exception names the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
