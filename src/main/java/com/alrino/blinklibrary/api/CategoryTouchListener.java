/*
 * Plays the shared touch animation on each touched category view without taking over the touch.
 */
package com.alrino.blinklibrary.api;

import android.view.MotionEvent;
import android.view.View;

import com.alrino.blinklibrary.utilities.Utility;

public class CategoryTouchListener implements View.OnTouchListener {
    public CategoryTouchListener(CategoryAdapter adapter) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.animateTouchEvent(v, event);
        // False leaves the event unconsumed, so the view still gets its click.
        return false;
    }
}
