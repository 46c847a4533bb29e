/*
 * Binds offer banners into a looping pager. Each page is an ImageView filled by
 * TrendingAdapter.loadImage and tagged with its position in the banner list. Taps are forwarded to
 * an optional click listener that can be assigned after construction.
 */
package com.alrino.blinklibrary.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.SplashOfferResponse;
import com.asksira.loopingviewpager.LoopingPagerAdapter;

import java.util.ArrayList;

// Offer banners on the home screens, looping; a page's tag is its list position for the listener.
public class BannerAdapter extends LoopingPagerAdapter<SplashOfferResponse.BannerData> {
    public BannerClickListener listener;

    public BannerAdapter(Context context, ArrayList<SplashOfferResponse.BannerData> banners) {
        // The true flag makes the looping adapter wrap around, so scrolling past the last banner
        // returns to the first.
        super(context, banners, true);
    }

    @Override
    protected View inflateView(ViewGroup container, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_banner, container, false);
    }

    @Override
    protected void bindView(View view, int listPosition) {
        TrendingAdapter.loadImage(itemList.get(listPosition).getImg_url(), (ImageView) view);
        // The tag is the position in itemList, which BannerClickListener uses to index its own
        // banner list; both lists must therefore be the same.
        view.setTag(listPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so assigning it after the pages bind still
                // works. While it is null, taps do nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
