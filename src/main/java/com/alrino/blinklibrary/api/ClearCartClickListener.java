/*
 * Answers a dialog button through the CartFragment2 it was created with, using that fragment's
 * activity for every step.
 */
package com.alrino.blinklibrary.api;

import android.content.DialogInterface;

import com.alrino.blinklibrary.utilities.Utility;

// "Yes" on the clear-cart question: empties the cart, which hides the home cart bar, and leaves the checkout.
public class ClearCartClickListener implements DialogInterface.OnClickListener {

    private final CartFragment2 fragment;

    public ClearCartClickListener(CartFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removal comes first so the update that follows reflects an empty cart, and going back
        // comes last because the popped fragment may lose its activity.
        Utility.removeCartItems(fragment.getActivity());
        Utility.updateCartItems();
        fragment.getActivity().onBackPressed();
    }
}
