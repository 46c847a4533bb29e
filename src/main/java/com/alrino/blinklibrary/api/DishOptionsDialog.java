/*
 * Builds the options dialog for a dish: show() lays out a label per option and a CheckBox per
 * sub-option, and the add button turns the ticked boxes into a priced dish through chosenDish. The
 * boxes list is flat, in option then sub-option order, and chosenDish reads it with one running
 * index, so both must walk the options in the same order. After the listener gets the dish,
 * CartFragment.cartChanged runs and the dialog closes.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;

/**
 * Lets the user tick a dish's sub-options and a quantity, then hands the listener a copy of the
 * dish holding only the ticked sub-options, priced the way CartFragment2 reads a cart line.
 */
public class DishOptionsDialog {
    /**
     * This must be set before the add button is pressed, because it is called without a null
     * check.
     */
    public ItemAddListener listener;
    public Activity activity;
    public Dishes dish;
    public Dialog dialog;

    public interface ItemAddListener {
        void addToCart(boolean managePrice, Dishes dish, int quantity);
    }

    public DishOptionsDialog(Activity activity, Dishes dish) {
        this.activity = activity;
        this.dish = dish;
    }

    public void show() {
        dialog = CartFragment.dishDialog(activity, R.layout.dialog_dish_options, dish);
        String currency = Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol());
        LinearLayout optionsLayout = dialog.findViewById(R.id.layout_options);
        ArrayList<CheckBox> boxes = new ArrayList<>();
        for (DishOptions option : dish.getDish_options()) {
            TextView optionName = new TextView(activity);
            optionName.setText(Utility.getCurrentLanguageValue(option.getName()));
            optionsLayout.addView(optionName);
            for (DishSubOptions subOption : option.getDish_sub_options()) {
                CheckBox box = new CheckBox(activity);
                // Each label shows the price subOptionPrice picks; for example, a sub-option
                // priced 50 with a discount price of 40 shows 40.
                box.setText(Utility.getCurrentLanguageValue(subOption.getName()) + "  " + currency + " " + Utility.formatNumber(subOptionPrice(subOption)));
                optionsLayout.addView(box);
                boxes.add(box);
            }
        }
        ValueSelector selector = dialog.findViewById(R.id.selector);
        // The quantity starts at 1 and is read from the selector only when add is pressed.
        selector.setCount(1);
        CartFragment.stepper(selector, 1);
        dialog.findViewById(R.id.btn_add).setOnClickListener(v -> {
            // managePrice is always false from this dialog.
            listener.addToCart(false, chosenDish(boxes), selector.getCount());
            CartFragment.cartChanged();
            dialog.dismiss();
        });
        dialog.show();
    }

    public static float subOptionPrice(DishSubOptions subOption) {
        // Both strings must parse as floats, and a discount price of 0 or less means no discount;
        // for example, discount "0" and price "50" give 50.
        float discount = Float.parseFloat(subOption.getDiscount_price());
        return discount > 0 ? discount : Float.parseFloat(subOption.getPrice());
    }

    /**
     * Options with nothing ticked are dropped. Every kept sub-option carries its option's total
     * price and tax, the dish's tax grows by the options' tax, and the line price (own price unless
     * a base price is set, plus the options) goes to discount_price when that is set, else price.
     * Example: price 300, base 0, ticked 50 and 30 of one option give a line price of 380.
     */
    public Dishes chosenDish(ArrayList<CheckBox> boxes) {
        Dishes copy = Utility.parseDish(dish);
        ArrayList<DishOptions> keptOptions = new ArrayList<>();
        float optionsPrice = 0;
        float optionsTax = 0;
        int boxIndex = 0;
        // This walks the options of the dish from Utility.parseDish, yet the box index still
        // assumes the same options in the same order as when show() built the boxes.
        for (DishOptions option : copy.getDish_options()) {
            ArrayList<DishSubOptions> ticked = new ArrayList<>();
            float price = 0;
            float tax = 0;
            for (DishSubOptions subOption : option.getDish_sub_options()) {
                if (boxes.get(boxIndex++).isChecked()) {
                    ticked.add(subOption);
                    price += subOptionPrice(subOption);
                    tax += Float.parseFloat(subOption.getTaxPrice());
                }
            }
            if (ticked.size() == 0)
                continue;
            for (DishSubOptions subOption : ticked) {
                // Every ticked sub-option of an option carries the option's total, not its own
                // price, so ticked prices of 50 and 30 both become "80.0".
                subOption.setPrice(String.valueOf(price));
                subOption.setTaxPrice(String.valueOf(tax));
            }
            option.setDish_sub_options(ticked);
            keptOptions.add(option);
            optionsPrice += price;
            optionsTax += tax;
        }
        copy.setDish_options(keptOptions);
        // For example, a dish tax of 10 plus ticked taxes of 2 and 3 gives "15.0".
        copy.setTaxPrice(String.valueOf(Float.parseFloat(copy.getTaxPrice()) + optionsTax));
        boolean discounted = Float.parseFloat(copy.getDiscount_price()) > 0;
        float linePrice = optionsPrice;
        // A positive base price leaves the line price at the options alone, so base 100 with
        // options totalling 80 gives 80.
        if (Float.parseFloat(copy.getBase_price()) <= 0)
            linePrice += Float.parseFloat(discounted ? copy.getDiscount_price() : copy.getPrice());
        if (discounted)
            copy.setDiscount_price(String.valueOf(linePrice));
        else
            copy.setPrice(String.valueOf(linePrice));
        return copy;
    }
}
