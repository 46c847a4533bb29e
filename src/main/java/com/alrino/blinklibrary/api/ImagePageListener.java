/*
 * Opens a full-screen preview of the image the dish pager currently shows, and closes it on a tap.
 */
package com.alrino.blinklibrary.api;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.alrino.blinklibrary.R;
import com.asksira.loopingviewpager.LoopingViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A tap on a detail image previews it full screen; a tap on the preview closes it. The pager is
 * not infinite, so its current item is the index in the list.
 */
public class ImagePageListener implements View.OnClickListener {
    public ArrayList<String> images;
    public LoopingViewPager pager;

    public ImagePageListener(DishDetailFragment fragment, ArrayList<String> images, LoopingViewPager pager) {
        this.images = images;
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every tap, so repeated taps each open their own preview.
        final Dialog dialog = new Dialog(v.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(v.getContext());
        try {
            // The image comes from the pager's current item, not the tapped view, so it matches
            // only when images is the list the pager displays; a failing lookup or load is
            // swallowed and the preview opens blank.
            Picasso.get()
                    .load(images.get(pager.getCurrentItem()))
                    .placeholder(R.drawable.placeholder_dish)
                    .error(R.drawable.placeholder_dish)
                    .into(image);
        } catch (Exception ignored) {
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.show();
    }
}
