/*
 * Lists each variant of each dish in the shared cart maps as its own row, showing the name, chosen
 * options, line total and a stepper. The rows are a snapshot of {dish id, variant key} pairs taken
 * by loadRows, and binding reads the current dish and quantity from the Global maps by those keys.
 * A stepper tap goes to changeQuantity, which edits the Global maps in place and rebuilds the rows
 * only when a variant disappears. It then saves, refreshes and asks the listener to recompute.
 * listener must be set before the first tap.
 */
package com.alrino.blinklibrary.api;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The checkout's cart lines, one per dish variant of Global.CART_ITEM, with a quantity stepper. A
 * step writes the cart (0 removes the line) and calls listener.resetPromo, which recomputes the
 * totals.
 */
public class CartItemsAdapter extends RecyclerView.Adapter<CartItemsAdapter.CartItemHolder> {

    public interface CartItemListener {
        void resetPromo();
    }

    public CartItemListener listener;
    private final Restaurant restaurant;
    // {dish id, variant key} per row
    private final ArrayList<String[]> rows = new ArrayList<>();

    public static class CartItemHolder extends RecyclerView.ViewHolder {
        public TextView nameText, detailText, priceText;
        public ValueSelector selector;

        public CartItemHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.text_name);
            detailText = v.findViewById(R.id.text_detail);
            priceText = v.findViewById(R.id.text_price);
            selector = v.findViewById(R.id.selector);
        }
    }

    /**
     * Rows are taken from the cart as it is at construction. Cart changes made elsewhere are not
     * picked up until loadRows runs again.
     */
    public CartItemsAdapter(Restaurant restaurant, int branchIndex) {
        this.restaurant = restaurant;
        loadRows();
    }

    public void setListener(CartItemListener listener) {
        this.listener = listener;
    }

    /**
     * Iterates CART_ITEM_QUANTITY rather than CART_ITEM, so rows follow that map's key order.
     * Every pair must also exist in CART_ITEM for binding to find its dish.
     */
    private void loadRows() {
        rows.clear();
        for (String dishId : Global.CART_ITEM_QUANTITY.keySet()) {
            for (String key : Global.CART_ITEM_QUANTITY.get(dishId).keySet()) {
                rows.add(new String[]{dishId, key});
            }
        }
    }

    @Override
    public CartItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CartItemHolder holder, int position) {
        final String dishId = rows.get(position)[0];
        final String key = rows.get(position)[1];
        Dishes dish = Global.CART_ITEM.get(dishId).get(key);
        int quantity = Global.CART_ITEM_QUANTITY.get(dishId).get(key);
        holder.nameText.setText(Utility.getCurrentLanguageValue(dish.getName()));
        // One line per option with chosen sub-options, as DishAdapter2 shows them
        ArrayList<String> lines = new ArrayList<>();
        // Options without chosen sub-options are skipped. For example, Size with Large plus an
        // option with nothing chosen gives the single line "Size: Large".
        for (DishOptions option : dish.getDish_options()) {
            ArrayList<String> names = new ArrayList<>();
            for (DishSubOptions sub : option.getDish_sub_options()) {
                names.add(Utility.getCurrentLanguageValue(sub.getName()));
            }
            if (!names.isEmpty()) {
                lines.add(Utility.getCurrentLanguageValue(option.getName()) + ": " + TextUtils.join(", ", names));
            }
        }
        holder.detailText.setText(TextUtils.join("\n", lines));
        // A plain dish hides the detail view instead of showing an empty line.
        holder.detailText.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
        // A positive discount price wins over the normal price, while zero or below means no
        // discount. Both prices are stored as strings and parsed on every bind.
        float price = Float.parseFloat(dish.getDiscount_price()) > 0 ? Float.parseFloat(dish.getDiscount_price()) : Float.parseFloat(dish.getPrice());
        // Shows the line total. For example, a unit price of 2.5 at quantity 3 gives 7.5,
        // formatted by Utility.formatNumber after the currency symbol.
        holder.priceText.setText(Utility.getCurrentLanguageValue(restaurant.getCurrency_symbol()) + " " + Utility.formatNumber(price * quantity));
        holder.selector.setCount(quantity);
        // The listener is replaced on every bind, so a recycled holder always steps the row it
        // currently shows.
        holder.selector.setOnCountListener(new ValueSelector.CounterChangeListener() {
            @Override
            public void onCounterChanged(String counter) {
            }

            @Override
            public void onClickButton(boolean isIncrement) {
                // The tap changes the cart directly. The selector's displayed count is reset from
                // the cart on the next bind.
                changeQuantity(dishId, key, isIncrement ? 1 : -1);
            }
        });
    }

    private void changeQuantity(String dishId, String key, int step) {
        LinkedHashMap<String, Integer> quantities = Global.CART_ITEM_QUANTITY.get(dishId);
        // For example, a quantity of 1 with a step of -1 gives 0, which takes the removal branch.
        int quantity = quantities.get(key) + step;
        if (quantity > 0) {
            quantities.put(key, quantity);
        } else {
            // The variant is removed from both maps together, so they keep the same keys.
            quantities.remove(key);
            Global.CART_ITEM.get(dishId).remove(key);
            // When a dish's last variant goes, the dish entry is dropped from both maps, so no
            // empty inner maps remain.
            if (quantities.isEmpty()) {
                Global.CART_ITEM_QUANTITY.remove(dishId);
                Global.CART_ITEM.remove(dishId);
            }
            // Rows are rebuilt only on removal, because a plain count change keeps the same pairs
            // and positions.
            loadRows();
        }
        Utility.updateCartItems();
        notifyDataSetChanged();
        // Runs last, so the totals are recomputed against the edited and saved cart.
        listener.resetPromo();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
