/*
 * Plays Utility's touch animation on a dish row and returns false, so the touch still reaches the
 * row's click handling.
 */
package com.alrino.blinklibrary.api;

import android.view.MotionEvent;
import android.view.View;

import com.alrino.blinklibrary.utilities.Utility;

public class DishTouchListener implements View.OnTouchListener {
    public DishTouchListener(DishAdapter adapter) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.animateTouchEvent(v, event);
        return false;
    }
}
