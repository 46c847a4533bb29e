/*
 * Listens to a LoopingViewPager's indicator and writes the one-based page number over the image
 * count into a TextView. Progress updates are ignored.
 */
package com.alrino.blinklibrary.api;

import android.text.TextUtils;
import android.widget.TextView;

import com.asksira.loopingviewpager.LoopingViewPager;

import java.util.ArrayList;

// Keeps the detail's "n/N" image indicator on the page shown.
public class PageIndicatorListener implements LoopingViewPager.IndicatorPageChangeListener {
    public TextView indicatorText;
    public ArrayList<String> images;

    public PageIndicatorListener(DishDetailFragment fragment, TextView indicatorText, ArrayList<String> images) {
        this.indicatorText = indicatorText;
        this.images = images;
    }

    @Override
    public void onIndicatorProgress(int selectingPosition, float progress) {
    }

    @Override
    public void onIndicatorPageChange(int newIndicatorPosition) {
        // The position is zero-based, so the third of five images reads "3/5".
        indicatorText.setText(TextUtils.concat(String.valueOf(newIndicatorPosition + 1), "/", String.valueOf(images.size())));
    }
}
