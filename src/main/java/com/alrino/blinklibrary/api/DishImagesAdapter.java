/*
 * Feeds a looping pager with dish image URLs, one inflated ImageView page per URL, and forwards
 * taps on each page to a listener set from outside.
 */
package com.alrino.blinklibrary.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrino.blinklibrary.R;
import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// The dish detail's image pages; a tap on a page goes to imagePageListener.
public class DishImagesAdapter extends LoopingPagerAdapter<String> {
    public ImagePageListener imagePageListener;

    public DishImagesAdapter(Context context, ArrayList<String> itemList, boolean isInfinite) {
        super(context, itemList, isInfinite);
    }

    @Override
    protected View inflateView(ViewGroup container, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_dish_image, container, false);
    }

    @Override
    protected void bindView(View view, int listPosition) {
        try {
            // The page shows the dish placeholder while loading and on error; any exception from
            // the load, such as a bad index, is swallowed so the pager keeps working.
            Picasso.get()
                    .load(itemList.get(listPosition))
                    .placeholder(R.drawable.placeholder_dish)
                    .error(R.drawable.placeholder_dish)
                    .into((ImageView) view);
        } catch (Exception ignored) {
        }
        // This is set on every bind; if imagePageListener is still null, the page gets no click
        // handler.
        view.setOnClickListener(imagePageListener);
    }
}
