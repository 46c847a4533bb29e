/*
 * A two-level RecyclerView adapter. Each group becomes a row with a localized title, banner images
 * inflated directly into a LinearLayout, and an inner horizontal DishRowAdapter. Dish rows read
 * prices and cart counts from Global state. Tapping a dish opens DishDetailFragment, and dishes
 * without options are added to the cart through TrendingListener. The outer adapter keeps its own
 * copy of the group list, which updateItems replaces as a whole.
 */
package com.alrino.blinklibrary.api;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.SplashOfferResponse;
import com.alrino.blinklibrary.models.TrendingResponse;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// Grocery home's trending groups: a title, its feature banners and its dishes in a horizontal row.
public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.GroupHolder> {

    /**
     * Adds nothing to ItemAddNotifier.ItemAddListener. Its addToCart is what the add button calls.
     */
    public interface TrendingListener extends ItemAddNotifier.ItemAddListener {
    }

    private final Activity activity;
    /**
     * Must be set before any add button is tapped, because the click handler calls it without a
     * null check.
     */
    public TrendingListener listener;
    /**
     * The constructor and updateItems copy the entries into this list, so later changes to the
     * caller's list are not seen here.
     */
    public ArrayList<TrendingResponse.Data> items = new ArrayList<>();

    public TrendingAdapter(Activity activity, ArrayList<TrendingResponse.Data> items) {
        this.activity = activity;
        this.items.addAll(items);
    }

    public void updateItems(ArrayList<TrendingResponse.Data> newItems) {
        items.clear();
        items.addAll(newItems);
        // Redraws every group, since no per-item difference is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_trending, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        TrendingResponse.Data group = items.get(position);
        holder.titleText.setText(Utility.getCurrentLanguageValue(group.getTitle()));
        // Rows are recycled, so banners from the previously bound group are removed first. Without
        // this, a reused row would keep adding images.
        holder.bannerLayout.removeAllViews();
        // Expects a non-null banner list. An empty list leaves the banner layout empty.
        for (SplashOfferResponse.BannerData banner : group.getHome_feature_banner()) {
            ImageView image = (ImageView) LayoutInflater.from(activity).inflate(R.layout.adapter_banner, holder.bannerLayout, false);
            loadImage(banner.getImg_url(), image);
            holder.bannerLayout.addView(image);
        }
        // A fresh inner adapter on every bind, so the dish row always shows this group's dishes.
        holder.dishList.setAdapter(new DishRowAdapter(group.getDishes()));
    }

    /**
     * Any exception thrown while starting the load is ignored, so a bad URL cannot break binding.
     * The placeholder shows until the image arrives.
     */
    static void loadImage(String url, ImageView image) {
        try {
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(image);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the content of R.id.frameLayout and pushes the transaction under the name
     * HomeFragment, so Back returns to this list. The activity must be an AppCompatActivity for
     * the cast to succeed.
     */
    final void openDetail(Dishes dish) {
        FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("HomeFragment");
        transaction.replace(R.id.frameLayout, DishDetailFragment.newInstance(dish, false));
        transaction.commit();
    }

    /**
     * Views are looked up once per inflated row. The horizontal layout manager is set here rather
     * than on every bind.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final LinearLayout bannerLayout;
        final RecyclerView dishList;

        GroupHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.text_title);
            bannerLayout = view.findViewById(R.id.layout_banners);
            dishList = view.findViewById(R.id.recycler_view_dishes);
            dishList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * A non-static inner class so it can reach the outer activity, listener and openDetail.
     */
    class DishRowAdapter extends RecyclerView.Adapter<DishHolder> {
        private final ArrayList<Dishes> dishes;

        DishRowAdapter(ArrayList<Dishes> dishes) {
            this.dishes = dishes;
        }

        @Override
        public int getItemCount() {
            return dishes.size();
        }

        @NonNull
        @Override
        public DishHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DishHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_trending_dish, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final DishHolder holder, int position) {
            final Dishes dish = dishes.get(position);
            holder.nameText.setText(Utility.getCurrentLanguageValue(dish.getName()));
            // The discount price wins when it parses above zero. For example, price 500 with
            // discount 450 shows 450, and discount 0 shows 500. discount_price must always parse
            // as a float.
            String price = Float.parseFloat(dish.getDiscount_price()) > 0 ? dish.getDiscount_price() : dish.getPrice();
            holder.priceText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(price));
            // Each dish id maps to an inner map of quantities, which are summed for the badge. For
            // example, entries of 2 and 1 show 3, and a dish not in the cart shows 0.
            int count = 0;
            if (Global.CART_ITEM_QUANTITY.containsKey(dish.getId())) {
                for (int quantity : Global.CART_ITEM_QUANTITY.get(dish.getId()).values()) {
                    count += quantity;
                }
            }
            holder.countText.setText(String.valueOf(count));
            loadImage(dish.getImg_url(), holder.dishImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(dish);
                }
            });
            // Dishes with options are picked on the detail screen.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dish.getDish_options().isEmpty()) {
                        openDetail(dish);
                        return;
                    }
                    // Adds one unit. The callback writes the reported quantity into this row's
                    // badge, and Utility.updateCartItems is called right after the add request is
                    // made.
                    listener.addToCart(false, Utility.parseDish(dish), 1, new CartUpdateListener() {
                        @Override
                        public void onQuantityChanged(int quantity) {
                            holder.countText.setText(String.valueOf(quantity));
                        }
                    });
                    Utility.updateCartItems();
                }
            });
        }
    }

    static class DishHolder extends RecyclerView.ViewHolder {
        final ImageView dishImage;
        final TextView nameText, priceText, countText;
        final View addButton;

        DishHolder(View view) {
            super(view);
            dishImage = view.findViewById(R.id.image_dish);
            nameText = view.findViewById(R.id.text_name);
            priceText = view.findViewById(R.id.text_price);
            countText = view.findViewById(R.id.text_count);
            addButton = view.findViewById(R.id.btn_add);
        }
    }
}
