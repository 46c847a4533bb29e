/*
 * Turns the detail screen's plus and minus presses into cart changes on Global.CART_ITEM_QUANTITY,
 * which is keyed by dish id and then by cart line. A plus is refused when the cart already holds a
 * different delivery type. Otherwise it opens the options dialog when the dish has options, or
 * adds one directly. A minus opens the cart-lines dialog when there are several lines, or lowers
 * the only line by one. Direct changes end with CartFragment.cartChanged(), while refusals and the
 * dialog paths return before it.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.LinkedHashMap;

/**
 * The detail screen's quantity selector, with the cart rules of the search rows: one delivery type
 * per cart, the options dialog to add a dish with options, the cart-lines dialog to lower one with
 * several lines. The fragment sets the count it shows.
 */
public class QuantityChangeListener implements ValueSelector.CounterChangeListener {
    public DishDetailFragment fragment;

    public QuantityChangeListener(DishDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCounterChanged(String counter) {
    }

    @Override
    public void onClickButton(boolean isIncrement) {
        Dishes dish = fragment.dish;
        Activity activity = fragment.getActivity();
        if (isIncrement) {
            // The type check runs only on a non-empty cart and ignores case, so the first dish put
            // into an empty cart sets the type.
            if (Global.CART_ITEM_QUANTITY.size() > 0 && !dish.getSpecial_delivery_type().equalsIgnoreCase(Global.ITEM_TYPE)) {
                AlertDialogs.Builder alertbox = new AlertDialogs.Builder(activity);
                alertbox.title = activity.getString(R.string.alert);
                alertbox.message = activity.getString(R.string.cannot_mix_delivery_types);
                alertbox.positiveText = activity.getString(R.string.ok_caps);
                alertbox.show();
                fragment.updateQuantity(-1);
                return;
            }
            Global.ITEM_TYPE = dish.getSpecial_delivery_type();
            if (dish.getDish_options().size() > 0) {
                DishOptionsDialog sheet = new DishOptionsDialog(activity, Utility.parseDish(dish));
                sheet.listener = fragment;
                sheet.show();
                return;
            }
            fragment.addToCart(false, dish, 1);
        } else {
            // The minus path assumes the dish already has cart lines under its id.
            LinkedHashMap<String, Integer> lines = Global.CART_ITEM_QUANTITY.get(dish.getId());
            if (lines.size() > 1) {
                CartFragment cartDialog = new CartFragment(activity, dish);
                cartDialog.listener = fragment;
                cartDialog.show();
                return;
            }
            String key = lines.keySet().iterator().next();
            LinkedHashMap<String, Integer> quantities = new LinkedHashMap<>();
            // With one line at 3, the fragment is given that line's key with 2.
            quantities.put(key, lines.get(key) - 1);
            fragment.onCartItemsRemoved(dish, quantities);
        }
        CartFragment.cartChanged();
    }
}
