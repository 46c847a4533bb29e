/*
 * Holds the row position fixed at bind time and passes it to the adapter's listener on each tap.
 */
package com.alrino.blinklibrary.api;

import android.view.View;

// A row tap: the host opens that dish (SearchFragment.onItemClicked shows its detail).
public class DishClickListener implements View.OnClickListener {
    public DishAdapter adapter;
    public int pos;

    public DishClickListener(DishAdapter adapter, int pos) {
        this.adapter = adapter;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        // pos is the bind-time position, so after items move, the row must be rebound or taps open
        // the wrong dish.
        adapter.listener.onItemClicked(pos);
    }
}
