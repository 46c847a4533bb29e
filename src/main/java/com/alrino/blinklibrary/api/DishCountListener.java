/*
 * Bound per row with its adapter, position, holder and dish. onClickButton decides whether the
 * selector steps at once or the host takes the step. onCounterChanged passes the new count on only
 * while the holder still shows this row.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;

/**
 * A row's quantity selector. Its clicks go to the host's cart rules; the count it then shows is
 * stored through onOptionSelected.
 */
public class DishCountListener implements ValueSelector.CounterChangeListener {
    public DishAdapter adapter;
    public int pos;
    public DishAdapter.DishViewHolder holder;
    public Dishes dish;

    public DishCountListener(DishAdapter adapter, int pos, DishAdapter.DishViewHolder holder, Dishes dish) {
        this.adapter = adapter;
        this.pos = pos;
        this.holder = holder;
        this.dish = dish;
    }

    @Override
    public void onClickButton(boolean isIncrement) {
        // updateSelectorCount works on the selector of the row stepped last.
        adapter.selector = holder.selector;
        // A dish with no options is plain, and its count can change without a choice dialog.
        boolean plain = dish.getDish_options().size() == 0;
        if (isIncrement) {
            // The host's cart rules run before the selector moves, so the ITEM_TYPE check below
            // sees their outcome.
            adapter.listener.onQuantityChanged(pos);
            // A refused dish leaves ITEM_TYPE on the cart's type; a dish with options is counted
            // when its dialog adds it.
            if (plain && dish.getSpecial_delivery_type().equalsIgnoreCase(Global.ITEM_TYPE))
                holder.selector.countUp();
        } else if (plain || Global.CART_ITEM_QUANTITY.get(dish.getId()).size() == 1) {
            holder.selector.countDown();
        } else {
            // Several option lines: the user picks which one to lower.
            adapter.listener.onDishClicked(dish);
        }
    }

    @Override
    public void onCounterChanged(String counter) {
        // A recycled row's selector may still call the listener of the dish it showed before.
        if (holder.getAdapterPosition() == pos)
            adapter.listener.onOptionSelected(pos, counter);
    }
}
