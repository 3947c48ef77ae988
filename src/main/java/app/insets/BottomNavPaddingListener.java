package app.insets;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import j0.d0_2;
import j0.w_2;
import j0.z_2;

import java.util.WeakHashMap;

import p7.p_2;

/**
 * Pads the view by the window insets, keeping the earlier padding underneath.
 */
public class BottomNavPaddingListener implements p_2.b_2 {
    public BottomNavPaddingListener(BottomNavigationView bottomNavigationView) {
    }

    // Adds the window insets to the initial padding, swapping the sides for right-to-left layouts.
    @Override
    public d0_2 a(View view, d0_2 windowInsets, p_2.c_2 initialPadding) {
        initialPadding.d += windowInsets.b();
        WeakHashMap<View, z_2> weakHashMap = w_2.a;
        boolean isRtl = w_2.e_2.d(view) == 1;
        int leftInset = windowInsets.c();
        int rightInset = windowInsets.d();
        initialPadding.a += isRtl ? rightInset : leftInset;
        int i = initialPadding.c;
        // leftInset is reused for side c: in left-to-right it becomes the right inset, in
        // right-to-left it keeps the left one, mirroring side a.
        if (!isRtl) {
            leftInset = rightInset;
        }
        initialPadding.c = i + leftInset;
        w_2.e_2.k(view, initialPadding.a, initialPadding.b, initialPadding.c, initialPadding.d);
        return windowInsets;
    }
}
