/*
 * Builds a dialog that lists every cart line of one dish from Global.CART_ITEM. Each row has a
 * ValueSelector seeded from Global.CART_ITEM_QUANTITY. The steppers only change their own counts,
 * and nothing is written until Update. Update collects every line's count in row order, passes
 * them to the listener, then saves the cart and broadcasts a refresh. The static helpers keep no
 * instance state. listener must be set before Update is pressed.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.LinkedHashMap;

/**
 * The cart lines of one dish (one per choice of options), each with its own stepper. Update hands
 * the listener every line's new quantity, 0 for a line to remove.
 */
public class CartFragment {
    public CartChangeListener listener;
    public Activity activity;
    public Dishes dish;
    public Dialog dialog;

    public interface CartChangeListener {
        void onCartItemsRemoved(Dishes dish, LinkedHashMap<String, Integer> newQuantities);
    }

    public CartFragment(Activity activity, Dishes dish) {
        this.activity = activity;
        this.dish = dish;
    }

    public void show() {
        dialog = dishDialog(activity, R.layout.dialog_cart_lines, dish);
        LinearLayout linesLayout = dialog.findViewById(R.id.layout_lines);
        final LinkedHashMap<String, ValueSelector> selectors = new LinkedHashMap<>();
        // Assumes the dish already has lines in the cart. The same keys index both CART_ITEM and
        // CART_ITEM_QUANTITY for this dish.
        LinkedHashMap<String, Dishes> lines = Global.CART_ITEM.get(dish.getId());
        for (String key : lines.keySet()) {
            View row = LayoutInflater.from(activity).inflate(R.layout.adapter_cart_line, linesLayout, false);
            ((TextView) row.findViewById(R.id.text_detail)).setText(summary(lines.get(key)));
            ValueSelector selector = row.findViewById(R.id.selector);
            selector.setCount(Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key));
            // A minimum of 0 lets a line be stepped down to zero, which the listener treats as
            // removal.
            stepper(selector, 0);
            linesLayout.addView(row);
            selectors.put(key, selector);
        }
        dialog.findViewById(R.id.btn_update).setOnClickListener(v -> {
            // The keys keep insertion order, so the listener receives quantities in the same order
            // the rows were shown.
            LinkedHashMap<String, Integer> quantities = new LinkedHashMap<>();
            for (String key : selectors.keySet())
                quantities.put(key, selectors.get(key).getCount());
            listener.onCartItemsRemoved(dish, quantities);
            // Runs after the listener, so the saved cart and the broadcast reflect the listener's
            // changes.
            cartChanged();
            dialog.dismiss();
        });
        dialog.show();
    }

    // A dialog of the given layout titled with the dish name; its cancel button closes it.
    static Dialog dishDialog(Activity activity, int layout, Dishes dish) {
        Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView; Android rejects the
        // request after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.text_name)).setText(Utility.getCurrentLanguageValue(dish.getName()));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    // A stepper that moves its own count, never below min.
    static void stepper(ValueSelector selector, int min) {
        selector.setOnCountListener(new ValueSelector.CounterChangeListener() {
            @Override
            public void onCounterChanged(String counter) {
            }

            @Override
            public void onClickButton(boolean isIncrement) {
                // Increments have no upper limit. Decrements stop once the count reaches min; for
                // example, with min 0 and a count of 0, a minus tap is ignored.
                if (isIncrement)
                    selector.countUp();
                else if (selector.getCount() > min)
                    selector.countDown();
            }
        });
    }

    // Saves the cart and tells the screens, whose rows then show the new counts.
    static void cartChanged() {
        // The cart is saved before the broadcast, so receivers that reload see the updated cart.
        Utility.updateCartItems();
        // The event travels as the EVENT extra of an EVENT_UPDATE intent, named
        // notifyDataSetChanged and carrying empty data.
        LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("notifyDataSetChanged")));
    }

    // "Option: sub, sub" a line per option, as the promo dish rows show them; the name for a plain dish.
    public static String summary(Dishes line) {
        String text = "";
        for (DishOptions option : line.getDish_options()) {
            // An option with no chosen sub-options adds no line.
            if (option.getDish_sub_options().size() == 0)
                continue;
            text += Utility.getCurrentLanguageValue(option.getName()) + ": ";
            for (DishSubOptions subOption : option.getDish_sub_options())
                text += Utility.getCurrentLanguageValue(subOption.getName()) + ", ";
            text = TextTrimmer.trimEnd(text, 2, 0) + "\n";
        }
        // trim removes the final newline. If no option had sub-options, the text stays empty and
        // the dish name is shown instead.
        return text.isEmpty() ? Utility.getCurrentLanguageValue(line.getName()) : text.trim();
    }
}
