/*
 * Stand-in for com.asksira.loopingviewpager.LoopingPagerAdapter (not served here): a PagerAdapter
 * over a list. When infinite and holding more than one item, it adds a copy of the last item in
 * front and of the first at the end, so LoopingViewPager can wrap around. Subclasses make each
 * page in inflateView and fill it in bindView, both given the position in the list.
 */
package com.asksira.loopingviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class LoopingPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    protected abstract View inflateView(ViewGroup container, int listPosition);

    protected abstract void bindView(View view, int listPosition);

    int getListCount() {
        return itemList == null ? 0 : itemList.size();
    }

    boolean isLooping() {
        return isInfinite && getListCount() > 1;
    }

    int getListPosition(int position) {
        return isLooping() ? (position - 1 + getListCount()) % getListCount() : position;
    }

    @Override
    public int getCount() {
        return isLooping() ? getListCount() + 2 : getListCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflateView(container, getListPosition(position));
        bindView(view, getListPosition(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
