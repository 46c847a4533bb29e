/*
 * Lists dishes in a RecyclerView and shows each one's name, description, image, price, discount,
 * favourite mark and a quantity ValueSelector. Prices come from the dish's price, discount_price
 * and base_price strings; dishes with options read as starting prices ("from"). The cart count
 * shown in each selector is rebuilt from Global.CART_ITEM_QUANTITY whenever a row is attached to
 * the window, so it follows cart changes without a rebind. Per-row actions go to listener objects
 * built with this adapter and the row position. Because holders are recycled, onBindViewHolder
 * sets every visibility, paint flag, text size and layout parameter in both directions on every
 * bind.
 */
package com.alrino.blinklibrary.api;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;

public class DishAdapter extends RecyclerView.Adapter {

    /**
     * Receives dish actions through the DishActionListener methods. This file only stores it.
     */
    public DishActionListener listener;

    /**
     * The adapter's own list; setDishes replaces its contents in place rather than keeping the
     * caller's list.
     */
    public ArrayList<Dishes> dishes = new ArrayList<>();

    /**
     * The one selector that updateSelectorCount acts on. It is never assigned in this file, so it
     * stays null until other code sets it.
     */
    public ValueSelector selector;

    /**
     * When true, every row shows the marked favourite icon, whatever Global.FAVOURITE_DISHES_ARRAY
     * holds.
     */
    public boolean favouriteMarked = false;

    /**
     * Rebuilt in every onCreateViewHolder on the parent's context, so the adapter keeps only the
     * most recently created HUD. It is configured here but not shown here.
     */
    public KProgressHUD progressHud;
    public Context context;


    public DishAdapter(boolean favouriteMarked) {
        this.favouriteMarked = favouriteMarked;
    }

    public DishAdapter(ArrayList<Dishes> dishes) {
        this.dishes.addAll(dishes);
    }

    public DishAdapter() {
    }

    /**
     * Clears and refills the list, then redraws every row with notifyDataSetChanged.
     */
    public void setDishes(ArrayList<Dishes> dishes) {
        this.dishes.clear();
        this.dishes.addAll(dishes);
        notifyDataSetChanged();
    }

    /**
     * Returns the discount as a percentage of the real price. For example, real "200" and
     * discounted "150" give 50 / 200 * 100 = 25.0. Anything at or below zero, for example
     * discounted "200" or "250", returns 0. Strings that are not numbers throw
     * NumberFormatException.
     */
    public final double discountPercent(String realPrice, String discountedPrice) {
        double real = Double.parseDouble(realPrice);
        double discount = real - Double.parseDouble(discountedPrice);
        if (discount <= 0)
            return 0;
        else
            return discount / real * 100;
    }

    @Override
    public int getItemCount() {
        return dishes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dish, parent, false);
        DishViewHolder holder = new DishViewHolder(view);

        // Not cancellable by the user, with a dim of 0.5 behind it.
        progressHud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        DishViewHolder viewHolder = (DishViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);

        Dishes dish = dishes.get(viewHolder.getLayoutPosition());
        if (Global.CART_ITEM_QUANTITY.containsKey(dish.getId())) {
            int count = 0;
            for (String key : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
                count = count + Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key);
            }
            viewHolder.selector.setExactCount(count);
        } else {
            viewHolder.selector.setExactCount(0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DishViewHolder viewHolder = (DishViewHolder) holder;
        // Reads the holder's adapter position instead of the position argument. This pos is also
        // the one passed to the count and click listeners below.
        int pos = viewHolder.getAdapterPosition();
        Dishes dish = dishes.get(pos);

        viewHolder.nameText.setText(Utility.getCurrentLanguageValue(dish.getName()));

        try {
            Picasso.get()
                    .load(dish.getImg_url())
                    .placeholder(R.drawable.placeholder_dish)
                    .error(R.drawable.placeholder_dish)
                    .into(viewHolder.dishImage);

        } catch (Exception ignored) {
            // An empty image URL: the recycled view must not keep the previous dish's image
            viewHolder.dishImage.setImageResource(R.drawable.placeholder_dish);
        }

        viewHolder.descText.setText(Utility.getCurrentLanguageValue(dish.getDesc()));

        // Dishes without options show a plain price. Those with options show the customization
        // label and may show a "from" price.
        if (dish.getDish_options().size() == 0) {
            viewHolder.customizationText.setVisibility(View.GONE);

            // Float.parseFloat throws if discount_price is null or not a number, so every dish
            // needs a numeric discount_price.
            float discountPrice = Float.parseFloat(dish.getDiscount_price());

            if (discountPrice > 0) {

                viewHolder.discountText.setVisibility(View.VISIBLE);
                viewHolder.discountText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getDiscount_price()));
                // The original price is struck through and shown without a currency, cut to an int
                // by the cast: "12.99" becomes "12". For example, price "12.99" with discount
                // "9.99" gives 3.0 / 12.99 * 100 ≈ 23.09, which rounds to "23% off".
                viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.priceText.setText(String.valueOf((int) Double.parseDouble(dish.getPrice())));
                viewHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                viewHolder.offerText.setText(String.valueOf(Math.round(discountPercent(dish.getPrice(), dish.getDiscount_price()))) + "% " + context.getString(R.string.off));
                viewHolder.offerLayout.setVisibility(View.VISIBLE);

            } else {

                viewHolder.discountText.setVisibility(View.GONE);
                viewHolder.offerLayout.setVisibility(View.GONE);
                // The flag is cleared with & ~ because a recycled holder may still carry the
                // strikethrough from a discounted dish.
                viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                viewHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.priceText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getPrice()));

            }

        } else {

            viewHolder.customizationText.setVisibility(View.VISIBLE);
            float discountPrice = Float.parseFloat(dish.getDiscount_price());

            if (discountPrice > 0) {

                // With options, a positive base_price takes the place of price as both the struck
                // value and the percentage base, and the discounted text is prefixed with "from".
                float basePrice = Float.parseFloat(dish.getBase_price());

                if (basePrice > 0) {
                    viewHolder.discountText.setText(context.getResources().getString(R.string.from) + " " + Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getDiscount_price()));
                    viewHolder.priceText.setText(String.valueOf((int) Double.parseDouble(dish.getBase_price())));
                    viewHolder.offerText.setText(String.valueOf(Math.round(discountPercent(dish.getBase_price(), dish.getDiscount_price()))) + "% " + context.getString(R.string.off));
                } else {
                    viewHolder.discountText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getDiscount_price()));
                    viewHolder.priceText.setText(String.valueOf((int) Double.parseDouble(dish.getPrice())));
                    viewHolder.offerText.setText(String.valueOf(Math.round(discountPercent(dish.getPrice(), dish.getDiscount_price()))) + "% " + context.getString(R.string.off));
                }

                viewHolder.offerLayout.setVisibility(View.VISIBLE);
                viewHolder.discountText.setVisibility(View.VISIBLE);
                viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            } else {

                viewHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.offerLayout.setVisibility(View.GONE);
                viewHolder.discountText.setVisibility(View.GONE);
                viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                // Without a discount, a positive base_price shows "from" plus the base price.
                // Otherwise the plain price is shown.
                float basePrice = Float.parseFloat(dish.getBase_price());

                if (basePrice > 0) {
                    viewHolder.priceText.setText(context.getResources().getString(R.string.from) + " " + Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getBase_price()));
                } else {
                    viewHolder.priceText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getPrice()));
                }
            }
        }

        // Picks the icon on every bind, so a recycled row never keeps another dish's favourite
        // state.
        if (Global.FAVOURITE_DISHES_ARRAY.contains(dish.getId()) || favouriteMarked) {
            viewHolder.favouriteImage.setImageResource(R.drawable.icon_favourite_mark);
        } else {
            viewHolder.favouriteImage.setImageResource(R.drawable.icon_favorite);
        }

        viewHolder.favouriteImage.setOnClickListener(new DishFavouriteClickListener(this, dish, viewHolder));

        // A dish counts as out of stock only when the restaurant's stock flag is "1", the branch
        // stock exists and its stock parses to 0 or less. Such a dish gets count 0 and a disabled
        // selector, and no new count listener is set.
        if (Global.RESTAURANT.getIs_stock_enable().equalsIgnoreCase("1") && dish.getDish_branch_stock() != null && Float.parseFloat(dish.getDish_branch_stock().getStock()) <= 0) {
            viewHolder.selector.setCount(0);
            viewHolder.selector.disable();
        } else {
            viewHolder.selector.enable();
            // Integer.parseInt throws on a non-integer max_stock_allowed, such as "5.0".
            viewHolder.selector.setMaxLimit(Integer.parseInt(dish.getMax_stock_allowed()));
            viewHolder.selector.setOnCountListener(new DishCountListener(this, pos, viewHolder, dish));
        }

        viewHolder.parentLayout.setOnClickListener(new DishClickListener(this, pos));

        viewHolder.parentLayout.setOnTouchListener(new DishTouchListener(this));

        ShapeAppearanceModel imageShape;
        // Only the image's start side is rounded, with radius Utility.getValueOfPixel(context, 6).
        // That means top-left and bottom-left in left-to-right layouts, and top-right and
        // bottom-right in right-to-left layouts. All four corners are set each time, so a recycled
        // view never keeps the other direction's shape.
        if (Utility.isLayoutRtl(context)) {
            imageShape = ((ShapeableImageView) viewHolder.dishImage).getShapeAppearanceModel()
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, 0)
                    .setBottomRightCorner(CornerFamily.ROUNDED, Utility.getValueOfPixel(context, 6))
                    .setTopRightCorner(CornerFamily.ROUNDED, Utility.getValueOfPixel(context, 6))
                    .setBottomLeftCorner(CornerFamily.ROUNDED, 0)
                    .build();
        } else {
            imageShape = ((ShapeableImageView) viewHolder.dishImage).getShapeAppearanceModel()
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, Utility.getValueOfPixel(context, 6))
                    .setBottomRightCorner(CornerFamily.ROUNDED, 0)
                    .setTopRightCorner(CornerFamily.ROUNDED, 0)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, Utility.getValueOfPixel(context, 6))
                    .build();
        }

        ((ShapeableImageView) viewHolder.dishImage).setShapeAppearanceModel(imageShape);

        // Only the first row, and only when R.bool.spacing_enable is true, gets new parameters
        // with margins of 12, 12, 12 and 8 through Utility.getValueOfPixel. Every other row gets
        // back the parameters captured when its holder was created, which undoes these margins on
        // a recycled holder.
        if (pos == 0 && context.getResources().getBoolean(R.bool.spacing_enable)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(
                    Utility.getValueOfPixel(context, 12),
                    Utility.getValueOfPixel(context, 12),
                    Utility.getValueOfPixel(context, 12),
                    Utility.getValueOfPixel(context, 8)
            );
            viewHolder.parentLayout.setLayoutParams(params);
        } else {
            viewHolder.parentLayout.setLayoutParams(viewHolder.defaultParams);
        }
    }

    /**
     * A count of -1 calls resetCount, and any other value is set as the count. Nothing happens
     * while selector is null.
     */
    public void updateSelectorCount(int count) {
        if (selector != null) {
            if (count == -1)
                selector.resetCount();
            else
                selector.setCount(count);
        }
    }

    public static class DishViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout parentLayout;
        /**
         * Captured right after inflation, before any bind changes the layout parameters, so
         * onBindViewHolder can restore the row's original layout.
         */
        public final ViewGroup.LayoutParams defaultParams;
        public final ImageView dishImage;
        public final ImageView favouriteImage;
        public final ValueSelector selector;
        public final TextView priceText;
        public final TextView discountText;
        public final TextView nameText;
        public final TextView descText;
        public final TextView offerText;
        public final TextView customizationText;
        public final LinearLayout offerLayout;

        public DishViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            priceText = itemView.findViewById(R.id.item_price_txt);
            discountText = itemView.findViewById(R.id.item_discount_txt);
            descText = itemView.findViewById(R.id.text_desc);
            offerText = itemView.findViewById(R.id.text_offer);
            customizationText = itemView.findViewById(R.id.text_customization);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            defaultParams = parentLayout.getLayoutParams();
            dishImage = itemView.findViewById(R.id.image_dish);
            favouriteImage = itemView.findViewById(R.id.image_favourite);
            selector = itemView.findViewById(R.id.selector);
            offerLayout = itemView.findViewById(R.id.layout_offer);
        }
    }

    public interface DishActionListener {
        void onDishClicked(Dishes dish);

        void onQuantityChanged(int counter);

        void onOptionSelected(int position, String quantity);

        void onItemClicked(int pos);

        void onCartCleared();
    }
}
