/*
 * Opens the dish that a tapped banner points to. The view's tag picks the banner, and the banner's
 * target is matched against dish ids across every menu, section and sub-section in
 * Global.MENU_RESPONSE. The first match replaces the frameLayout content with a
 * DishDetailFragment. That transaction goes on the back stack.
 */
package com.alrino.blinklibrary.api;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.SplashOfferResponse;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.AllSubSection;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.utilities.Global;

import java.util.ArrayList;

// A banner's target is a dish id: the dish opens if the menu open now holds it, else nothing.
public class BannerClickListener implements View.OnClickListener {
    private final GroceryHomeFragment fragment;
    private final ArrayList<SplashOfferResponse.BannerData> banners;

    public BannerClickListener(GroceryHomeFragment fragment, ArrayList<SplashOfferResponse.BannerData> banners) {
        this.fragment = fragment;
        this.banners = banners;
    }

    @Override
    public void onClick(View v) {
        // Relies on the Integer position tag that BannerAdapter.bindView sets. The banners list
        // here must be the one that adapter was built from, or the index points at a different
        // banner.
        String target = banners.get((int) v.getTag()).getTarget();
        // Scans the cached menus in full on every tap. If no dish id equals the target, the loops
        // simply end and the tap has no effect.
        for (MenuResponse.Data menu : Global.MENU_RESPONSE) {
            for (AllSection section : menu.getAll_section()) {
                for (AllSubSection subSection : section.getAll_sub_section()) {
                    for (Dishes dish : subSection.getDish()) {
                        if (dish.getId().equals(target)) {
                            FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                            // Putting the replacement on the back stack lets Back return to the
                            // home screen instead of leaving it.
                            transaction.addToBackStack("HomeFragment");
                            transaction.replace(R.id.frameLayout, DishDetailFragment.newInstance(dish, false));
                            transaction.commit();
                            // Stops at the first match, so a dish id that appears in several
                            // sections opens only its first occurrence.
                            return;
                        }
                    }
                }
            }
        }
    }
}
