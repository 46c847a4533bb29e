/*
 * Shows a quantity stepper: an add button while the count is 0, and the down arrow, counter and up
 * arrow once it is above 0. Clicks never move the count; they only ask the CounterChangeListener,
 * and the host then calls countUp, countDown or setCount, which change count, switch visibility
 * and write the text. Each text write then reaches the listener through the TextWatcher.
 * setExactCount mutes that echo for one call.
 */
package com.alrino.blinklibrary.customs;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.android.material.snackbar.Snackbar;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.api.ContextResources;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.Locale;

public class ValueSelector extends FrameLayout implements View.OnTouchListener {

    private CounterChangeListener mListener;
    private ImageView countUp, countDown;
    /**
     * Methods write the text from this value and never read it back, so getCount and getQuantity
     * reflect only the last countUp, countDown or setCount.
     */
    private int count = 0;
    private LinearLayout layout_add;
    private TextView mCounter;
    private Vibrator vibrator;
    private int maxLimit = 100;

    /**
     * onCounterChanged receives the shown text with non-digits removed, or "0" when nothing
     * remains; onClickButton receives true to ask for an increment and false for a decrement.
     */
    public interface CounterChangeListener {
        void onCounterChanged(String counter);

        void onClickButton(boolean isIncrement);
    }

    public ValueSelector(Context context) {
        super(context);
        init(context, null);
    }

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ValueSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ValueSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ValueSelector);

        int width, height;
        try {
            // getInt is tried first; when it throws, the catch reads the same attribute as a
            // dimension in pixels, and 0 means unset.
            width = attributes.getInt(R.styleable.ValueSelector_vs_width, 0);
        } catch (Exception ex) {
            width = attributes.getDimensionPixelSize(R.styleable.ValueSelector_vs_width, 0);
        }

        try {
            height = attributes.getInt(R.styleable.ValueSelector_vs_height, 0);
        } catch (Exception ex) {
            height = attributes.getDimensionPixelSize(R.styleable.ValueSelector_vs_height, 0);
        }

        // Clears old children so the inflate below leaves one copy of the layout.
        removeAllViews();

        LayoutInflater.from(getContext()).inflate(R.layout.value_selector, this, true);

        mCounter = findViewById(R.id.counter);
        mCounter.setText("0");

        layout_add = findViewById(R.id.layout_add);
        // The add button reports an increment without the maxLimit check the up arrow makes.
        layout_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClickButton(true);
            }
        });

        countUp = findViewById(R.id.up);
        countUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Clicks never change count themselves; they only notify the listener, which
                    // must call countUp, countDown or setCount. Up is reported only below maxLimit
                    // (100 unless set), down only above 0.
                    if (count < maxLimit)
                        mListener.onClickButton(true);
                }
            }
        });

        countDown = findViewById(R.id.down);
        countDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (count > 0)
                        mListener.onClickButton(false);
                }
            }
        });

        countUp.setOnTouchListener(this);
        countDown.setOnTouchListener(this);

        mCounter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps only digits, so "1,200" arrives as "1200"; an empty result is sent as "0".
                String value = s.toString().replaceAll("[^\\d]", "");

                if (mListener != null) {
                    if (value.isEmpty())
                        mListener.onCounterChanged("0");
                    else
                        mListener.onCounterChanged(value);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts in the add-button state; mListener is still null here, so this "0" notifies no
        // one.
        showAddButton();

        // Sizing applies only when both attributes are non-zero; with vs_height 40, the add layout
        // becomes 40 tall and each arrow a 40 by 40 square.
        if (width != 0 && height != 0) {
            ValueSelector holder = findViewById(R.id.selector);
            holder.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            ViewGroup.LayoutParams lp = layout_add.getLayoutParams();
            lp.height = height;
            layout_add.setLayoutParams(lp);

            ViewGroup.LayoutParams up = countUp.getLayoutParams();
            up.width = height;
            up.height = height;
            countUp.setLayoutParams(up);

            ViewGroup.LayoutParams down = countDown.getLayoutParams();
            down.width = height;
            down.height = height;
            countDown.setLayoutParams(down);
        }

        attributes.recycle();
    }

    public void countUp() {
        count++;

        // From 0 to 1 this hides the add button and reveals the down arrow and counter; above 1 it
        // repeats harmlessly, then setText notifies the listener.
        if (count > 0) {
            layout_add.setVisibility(GONE);
            countDown.setVisibility(VISIBLE);
            mCounter.setVisibility(VISIBLE);
        }

        mCounter.setText(String.valueOf(count));
    }

    public void countDown() {
        count--;

        // From 3 the text shows 2; from 1, or from 0, which first drops to -1, showAddButton runs
        // and count is clamped to 0.
        if (count > 0)
            mCounter.setText(String.valueOf(count));
        else {
            showAddButton();
            count = 0;
        }
    }

    private void showAddButton() {
        // INVISIBLE, not GONE, keeps the counter's and arrow's space in the layout.
        layout_add.setVisibility(VISIBLE);
        countDown.setVisibility(INVISIBLE);
        mCounter.setVisibility(INVISIBLE);
        mCounter.setText(String.valueOf(0));
    }

    /**
     * Moves count one step away from the target and then steps back, so the visibility rules run.
     * From 1, setCount(3) sets 2 and countUp gives 3; setCount(0) sets 1 and countDown shows the
     * add button. No max limit applies here.
     */
    public void setCount(int counter) {
        // An equal target takes the else branch: setCount(2) from 2 sets 3 and countDown returns
        // it to 2; a negative target ends at 0 through countDown's clamp.
        if (counter > count) {
            count = counter - 1;
            countUp();
        } else {
            count = counter + 1;
            countDown();
        }
    }

    // Sets the count without telling the listener, as when a row re-reads the cart.
    public void setExactCount(int counter) {
        CounterChangeListener listener = mListener;
        mListener = null;
        setCount(counter);
        mListener = listener;
    }

    // Shows the held count again; clicks never moved it, so a refused step just redraws it.
    public void resetCount() {
        setExactCount(count);
    }

    /**
     * Only gates the up-arrow report; countUp and setCount can still pass it.
     */
    public void setMaxLimit(int limit) {
        maxLimit = limit;
    }

    public void enable() {
        setButtonsEnabled(true);
    }

    public void disable() {
        setButtonsEnabled(false);
    }

    /**
     * Disabled views are dimmed to 0.4 alpha and no longer fire their click or touch listeners.
     */
    private void setButtonsEnabled(boolean enabled) {
        for (View v : new View[]{layout_add, countUp, countDown}) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    public int getCount() {
        return count;
    }

    public void setOnCountListener(CounterChangeListener listener) {
        this.mListener = listener;
    }

    public String getQuantity() {
        // Uses the default locale, so the digits follow that locale's numerals.
        return String.format(Locale.getDefault(), "%d", count);
    }

    /**
     * Returns false so the touch isn't consumed and the click listeners still fire after the
     * animation.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Utility.animateTouchEvent(v, event);
        return false;
    }

    /**
     * Non-static inner class, so it needs a ValueSelector instance; both methods cast context to
     * Activity, so any other Context throws ClassCastException.
     */
    public class SnackBar {
        public void makeCustomErrorSnack(Context context, String message) {
            Snackbar snackbar = Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(ContextResources.Colors.getColor(context, R.color.colorPrimaryDark));
            snackbar.show();
        }

        public void makeCustomSnack(Context context, String message) {
            Snackbar snackbar = Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(0xff40a300);
            snackbar.show();
        }
    }
}
