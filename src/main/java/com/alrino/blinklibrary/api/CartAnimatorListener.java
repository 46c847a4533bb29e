/*
 * Hides a view once its animation ends, so the slid-out bar no longer takes up room in the layout.
 */
package com.alrino.blinklibrary.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Ends RestaurantMenuFragment.animateOut: the slid-out cart bar is set GONE.
public class CartAnimatorListener extends AnimatorListenerAdapter {
    private final View view;

    public CartAnimatorListener(RestaurantMenuFragment fragment, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE rather than INVISIBLE, so the hidden bar also frees its layout space.
        view.setVisibility(View.GONE);
    }
}
