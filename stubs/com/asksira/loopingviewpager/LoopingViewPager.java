/*
 * Stand-in for com.asksira.loopingviewpager.LoopingViewPager (not served here): a ViewPager whose
 * pages wrap around when its LoopingPagerAdapter is infinite (it jumps silently from the copies at
 * the ends back to the real pages), which then also moves on by itself every few seconds unless
 * paused. The indicator listener hears list positions, not pager positions.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {
    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    /**
     * The interval is fixed, and auto-scroll always runs while looping; the library's
     * LoopingViewPager reads autoScroll and scrollInterval from its XML attributes.
     */
    private static final long SCROLL_INTERVAL = 5000;
    private IndicatorPageChangeListener indicatorListener;
    private boolean paused;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            leaveEndCopy();
            setCurrentItem(getCurrentItem() + 1);
            scheduleAutoScroll();
        }
    };

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (indicatorListener != null && offset > 0)
                    indicatorListener.onIndicatorProgress(looping().getListPosition(position + 1), offset);
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null)
                    indicatorListener.onIndicatorPageChange(looping().getListPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE)
                    leaveEndCopy();
            }
        });
    }

    // From a copy at either end, jump silently to the real page it copies.
    private void leaveEndCopy() {
        LoopingPagerAdapter<?> adapter = looping();
        if (adapter == null || !adapter.isLooping())
            return;
        if (getCurrentItem() == 0)
            setCurrentItem(adapter.getListCount(), false);
        else if (getCurrentItem() == adapter.getListCount() + 1)
            setCurrentItem(1, false);
    }

    private LoopingPagerAdapter<?> looping() {
        return (LoopingPagerAdapter<?>) getAdapter();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && looping().isLooping())
            setCurrentItem(1, false);
        scheduleAutoScroll();
    }

    public int getIndicatorCount() {
        return getAdapter() == null ? 0 : looping().getListCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        indicatorListener = listener;
    }

    public void pauseAutoScroll() {
        paused = true;
        removeCallbacks(autoScroll);
    }

    public void resumeAutoScroll() {
        paused = false;
        scheduleAutoScroll();
    }

    private void scheduleAutoScroll() {
        removeCallbacks(autoScroll);
        if (!paused && getAdapter() != null && looping().isLooping())
            postDelayed(autoScroll, SCROLL_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
