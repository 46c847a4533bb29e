/*
 * Replaces the content of frameLayout in the adapter's activity with MenuFragment for the fixed
 * position, keeping the previous screen on the back stack.
 */
package com.alrino.blinklibrary.api;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alrino.blinklibrary.R;

// A category tap opens that menu's sections (the categories are Global.MENU_RESPONSE in order).
public class CategoryClickListener implements View.OnClickListener {
    public CategoryAdapter adapter;
    public int pos;

    public CategoryClickListener(CategoryAdapter adapter, int pos) {
        this.adapter = adapter;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        // adapter.context must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentTransaction transaction = ((FragmentActivity) adapter.context).getSupportFragmentManager().beginTransaction();
        // The back stack entry lets Back return to the screen that was replaced.
        transaction.addToBackStack("HomeFragment");
        transaction.replace(R.id.frameLayout, MenuFragment.newInstance(pos));
        transaction.commit();
    }
}
