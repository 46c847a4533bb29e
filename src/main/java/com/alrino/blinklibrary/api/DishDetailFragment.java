/*
 * Shows one dish: an image pager, its name and description, a price line chosen from the dish's
 * option and discount fields, a favourite toggle and a quantity selector. Build it with
 * newInstance, because onCreateView reads the dish and favourite flag back from the arguments.
 * Tapping the favourite icon sends an add or remove request through CheckoutPresenter and shows a
 * blocking HUD, and onApiResponse later updates the icon, the flag and the global favourite store,
 * then dismisses the HUD. Cart changes arrive through addToCart and onCartItemsRemoved, which edit
 * Global.CART_ITEM and Global.CART_ITEM_QUANTITY (both keyed by dish id, then by a per-variant
 * key) and refresh the selector with the dish's total across variants.
 */
package com.alrino.blinklibrary.api;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.ValueSelector;
import com.alrino.blinklibrary.models.AddFavouriteDishResponse;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.FirebaseAnalytics;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DishDetailFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback,
        CartFragment.CartChangeListener, DishOptionsDialog.ItemAddListener {
    /**
     * Read from the arguments in onCreateView and used by every callback, so it is null until the
     * view has been created.
     */
    public Dishes dish;
    public KProgressHUD progressHud;
    public ValueSelector quantitySelector;
    public ImageView favouriteImage;
    /**
     * Set from the arguments, then flipped by favourite responses; the dish counts as a favourite
     * if either this flag is set or Global.FAVOURITE_DISHES_ARRAY holds its id.
     */
    public boolean isFavourite = false;

    public DishDetailFragment() {
        new LinkedHashMap<>();
        new LinkedHashMap<>();
    }

    /**
     * The keys written here must match the ones onCreateView reads, or it gets a null dish and a
     * false favourite flag.
     */
    public static DishDetailFragment newInstance(Dishes dish, boolean isFavourite) {
        DishDetailFragment dishDetailFragment = new DishDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("DISH", dish);
        args.putBoolean("IS_FAVOURITE", isFavourite);
        dishDetailFragment.setArguments(args);

        return dishDetailFragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_favourite) {
            // TextUtils.isEmpty also treats null as empty, so with no session the user only sees a
            // toast, and no request is sent and no HUD is shown.
            if (TextUtils.isEmpty(Global.SESSION)) {
                Toast.makeText(getActivity(), R.string.please_login_to_mark_favourite, Toast.LENGTH_SHORT).show();
                return;
            }
            CheckoutPresenter checkoutPresenter = new CheckoutPresenter();
            checkoutPresenter.callback = this;
            // If either source says the dish is already a favourite, the tap removes it; otherwise
            // it adds it, passing the id as a String.
            if (Global.FAVOURITE_DISHES_ARRAY.contains(dish.getId()) || isFavourite) {
                checkoutPresenter.removeFavouriteDish(dish.getId());
                Analytics.removeItemFavourite(dish);
            } else {
                Analytics.markItemFavourite(dish);
                FbEvent.markItemFavourite(dish);
                checkoutPresenter.addFavouriteDish(String.valueOf(dish.getId()));
            }
            // The HUD is not cancellable, so it stays up until onApiResponse dismisses it.
            progressHud.show();
        } else if (id == R.id.btn_back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Analytics.viewScreen("Product");
        FbEvent.viewScreen("Product");
        View view = inflater.inflate(R.layout.fragment_dish, container, false);
        // getArguments() is null when the fragment was created without newInstance, and this line
        // then throws.
        dish = (Dishes) getArguments().getSerializable("DISH");
        isFavourite = getArguments().getBoolean("IS_FAVOURITE", false);
        progressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        Fresco.initialize(getContext());
        quantitySelector = view.findViewById(R.id.selector);
        favouriteImage = view.findViewById(R.id.image_favourite);
        ImageView imageView = view.findViewById(R.id.image_dish);
        TextView nameText = view.findViewById(R.id.text_name);
        TextView descText = view.findViewById(R.id.text_desc);
        TextView priceTxt = view.findViewById(R.id.item_price_txt);
        TextView discountPriceTxt = view.findViewById(R.id.item_discount_txt);
        nameText.setText(Utility.getCurrentLanguageValue(dish.getName()));
        descText.setText(Utility.getCurrentLanguageValue(dish.getDesc()));
        LoopingViewPager dishImagesPager = view.findViewById(R.id.loopViewPager);
        TextView pageIndicatorText = view.findViewById(R.id.text_indicator);

        // The main image comes first and each extra image follows, so a dish with two extra images
        // shows "1/3" at first; with only the main image, the indicator is hidden.
        ArrayList<String> itemImages = new ArrayList<>();
        itemImages.add(dish.getImg_url());
        for (Dishes.DishImages dishImages : dish.getDish_images()) {
            itemImages.add(dishImages.getImg_url());
        }
        DishImagesAdapter dishImagesAdapter = new DishImagesAdapter(getContext(), itemImages, false);
        dishImagesPager.setAdapter(dishImagesAdapter);
        pageIndicatorText.setText(TextUtils.concat(String.valueOf(1), "/", String.valueOf(itemImages.size())));
        dishImagesPager.setIndicatorPageChangeListener(new PageIndicatorListener(this, pageIndicatorText, itemImages));
        dishImagesAdapter.imagePageListener = new ImagePageListener(this, itemImages, dishImagesPager);
        if (itemImages.size() <= 1) {
            pageIndicatorText.setVisibility(View.INVISIBLE);
        }

        // Each price field goes through Float.parseFloat, so it must be a numeric string. Without
        // options, a positive discount shows the discounted price with the currency and strikes
        // through the raw price. With options, a positive base price makes the text a "from"
        // price, e.g. discount "0" and base "12" give the from-label, the currency and the
        // formatted 12.
        if (dish.getDish_options().size() == 0) {
            if (Float.parseFloat(dish.getDiscount_price()) > 0) {
                discountPriceTxt.setVisibility(View.VISIBLE);
                discountPriceTxt.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getDiscount_price()));
                priceTxt.setPaintFlags(priceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceTxt.setText(dish.getPrice());
            } else {
                priceTxt.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getPrice()));
            }
        } else {
            if (Float.parseFloat(dish.getDiscount_price()) > 0) {
                if (Float.parseFloat(dish.getBase_price()) > 0) {
                    discountPriceTxt.setText(getString(R.string.from) + " " + Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getDiscount_price()));
                    priceTxt.setText(dish.getBase_price());
                } else {
                    discountPriceTxt.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getDiscount_price()));
                    priceTxt.setText(dish.getPrice());
                }
                discountPriceTxt.setVisibility(View.VISIBLE);
                priceTxt.setPaintFlags(priceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                if (Float.parseFloat(dish.getBase_price()) > 0) {
                    priceTxt.setText(getString(R.string.from) + " " + Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getBase_price()));
                } else {
                    priceTxt.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(dish.getPrice()));
                }
            }
        }

        if (Global.FAVOURITE_DISHES_ARRAY.contains(dish.getId()) || isFavourite)
            favouriteImage.setImageResource(R.drawable.icon_favourite_mark);
        else
            favouriteImage.setImageResource(R.drawable.icon_favorite);

        // The selector is locked at 0 only when stock tracking is on ("1", in any case), a stock
        // record exists and its stock is at most 0; in that case no max limit or count listener is
        // attached.
        if (Global.RESTAURANT.getIs_stock_enable().equalsIgnoreCase("1") && dish.getDish_branch_stock() != null && Float.parseFloat(dish.getDish_branch_stock().getStock()) <= 0) {
            quantitySelector.setCount(0);
            quantitySelector.disable();
        } else {
            quantitySelector.enable();

            // The shown count is the sum over every variant of this dish, e.g. one variant with 2
            // and another with 3 shows 5.
            if (Global.CART_ITEM_QUANTITY.containsKey(dish.getId())) {
                int qty = 0;
                for (String key : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
                    qty += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key);
                }
                quantitySelector.setCount(qty);
            } else {
                quantitySelector.setCount(0);
            }

            // Integer.parseInt throws unless the max stock field is an integer string.
            quantitySelector.setMaxLimit(Integer.parseInt(dish.getMax_stock_allowed()));
            quantitySelector.setOnCountListener(new QuantityChangeListener(this));
        }

        favouriteImage.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        Analytics.viewProduct(dish);
        FbEvent.viewProduct(dish);
        FirebaseAnalytics.viewProduct(dish);

        return view;
    }

    @Override
    public void onApiResponse(int reqId, Object responseObject) {
        // Responses that arrive after the fragment has left its activity are ignored before any
        // toast or view update.
        if (getActivity() == null)
            return;

        try {
            // 75: favourite added, 76: favourite removed, 0: error message
            switch (reqId) {
                case Constant.REQUEST_ADD_FAVOURITE_DISHES:
                    AddFavouriteDishResponse addFavouriteDishResponse = (AddFavouriteDishResponse) responseObject;
                    // The status is compared as text. On success the server's favourite id goes
                    // into the global store, the icon and flag change, and an EVENT_UPDATE
                    // broadcast lets other screens refresh their lists.
                    if (addFavouriteDishResponse.getStatus().equalsIgnoreCase("200")) {
                        Utility.addFavouriteDish(dish, addFavouriteDishResponse.getData().getId());
                        favouriteImage.setImageResource(R.drawable.icon_favourite_mark);
                        isFavourite = true;
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(addFavouriteDishResponse.getMsg()), Toast.LENGTH_SHORT).show();
                        LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE")
                                .putExtra("EVENT", new AppEvent("notifyDataSetChanged")));
                    } else {
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(addFavouriteDishResponse.getMsg()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Constant.REQUEST_DELETE_FAVOURITE_DISHES:
                    AddFavouriteDishResponse removeFavouriteDishResponse = (AddFavouriteDishResponse) responseObject;
                    if (removeFavouriteDishResponse.getStatus().equalsIgnoreCase("200")) {
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(removeFavouriteDishResponse.getMsg()), Toast.LENGTH_SHORT).show();
                        Utility.removeFavouriteDish(dish.getId());
                        favouriteImage.setImageResource(R.drawable.icon_favorite);
                        isFavourite = false;
                        LocalBroadcaster.getInstance(getActivity()).sendBroadcast(new Intent("EVENT_UPDATE")
                                .putExtra("EVENT", new AppEvent("notifyDataSetChanged")));
                    } else {
                        Toast.makeText(getActivity(), Utility.getCurrentLanguageValue(removeFavouriteDishResponse.getMsg()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // For a failed request, the response object is the message text itself.
                case Constant.REQUEST_FAILED:
                    Toast.makeText(getActivity(), (String) responseObject, Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
        }
        progressHud.dismiss();
    }

    /**
     * -1 means reset the selector and any other value is shown as is; calls made before the view
     * exists do nothing.
     */
    public void updateQuantity(int quantity) {
        if (quantitySelector != null) {
            if (quantity == -1)
                quantitySelector.resetCount();
            else
                quantitySelector.setCount(quantity);
        }
    }

    /**
     * newQuantities maps each variant key to its new quantity, and 0 removes that variant. The dish
     * id and every key must already be in the cart, or the unboxing of get() throws.
     */
    @Override
    public void onCartItemsRemoved(Dishes dish, LinkedHashMap<String, Integer> newQuantities) {
        // quantity collects the units removed, e.g. a variant going from 5 to 2 adds 3;
        // newQuantity becomes the dish's remaining total.
        int quantity = 0;
        int newQuantity = 0;
        for (String key : newQuantities.keySet()) {
            // The old count has to be read before the put or remove below overwrites it.
            quantity += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key) - newQuantities.get(key);
            if (newQuantities.get(key) == 0) {
                Global.CART_ITEM_QUANTITY.get(dish.getId()).remove(key);
                // Both maps lose the variant together so their keys stay in step.
                Global.CART_ITEM.get(dish.getId()).remove(key);
            } else {
                Global.CART_ITEM_QUANTITY.get(dish.getId()).put(key, newQuantities.get(key));
            }
        }

        // Once no variant is left, the dish's entries are dropped from both maps and newQuantity
        // stays 0, so the selector shows 0.
        if (Global.CART_ITEM_QUANTITY.get(dish.getId()).size() > 0) {
            for (String key : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
                newQuantity += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key);
            }
        } else {
            Global.CART_ITEM_QUANTITY.remove(dish.getId());
            Global.CART_ITEM.remove(dish.getId());
        }
        Analytics.removeItem(dish, quantity);
        FirebaseAnalytics.removeItem(dish, quantity);
        updateQuantity(newQuantity);
    }

    /**
     * Only the managePrice == false path changes the cart; with true the call does nothing.
     */
    @Override
    public void addToCart(boolean managePrice, Dishes dish, int quantity) {
        if (!managePrice) {
            // The variant key is the id, "-", then for each option its "optionId:subOptionId"
            // pairs joined by commas, with options separated by "|". For example, dish 7 with
            // option 3 (subs 10, 11) and option 4 (sub 12) builds "7-3:10,3:11|4:12|", and the
            // final cut gives "7-3:10,3:11|4:12". With no options, "7-" becomes "7".
            String uniqueStr = dish.getId() + "-";
            for (DishOptions dishOptions : dish.getDish_options()) {
                for (DishSubOptions dishSubOptions : dishOptions.getDish_sub_options()) {
                    uniqueStr = TextUtils.concat(uniqueStr, dishOptions.getId(), ":", dishSubOptions.getId(), ",").toString();
                }
                uniqueStr = TextUtils.concat(uniqueStr.substring(0, uniqueStr.length() - 1), "|").toString();
            }
            uniqueStr = uniqueStr.substring(0, uniqueStr.length() - 1);

            // If the dish is already in the cart, a matching variant gets the added quantity and a
            // new variant is stored in both maps; this relies on CART_ITEM already holding a map
            // for the dish id.
            if (Global.CART_ITEM_QUANTITY.containsKey(dish.getId())) {
                if (Global.CART_ITEM_QUANTITY.get(dish.getId()).containsKey(uniqueStr)) {
                    Global.CART_ITEM_QUANTITY.get(dish.getId()).put(uniqueStr, Global.CART_ITEM_QUANTITY.get(dish.getId()).get(uniqueStr) + quantity);
                } else {
                    Global.CART_ITEM.get(dish.getId()).put(uniqueStr, dish);
                    Global.CART_ITEM_QUANTITY.get(dish.getId()).put(uniqueStr, quantity);
                }
                // The selector shows the total across all variants, not just the quantity added
                // now.
                int totalQuantity = 0;
                for (String key : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
                    totalQuantity += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key);
                }
                updateQuantity(totalQuantity);
            } else {
                // A dish seen for the first time gets fresh per-variant maps in both globals.
                LinkedHashMap<String, Integer> dishQuantities = new LinkedHashMap<>();
                LinkedHashMap<String, Dishes> dishes = new LinkedHashMap<>();

                dishes.put(uniqueStr, dish);
                dishQuantities.put(uniqueStr, quantity);
                Global.CART_ITEM.put(dish.getId(), dishes);
                Global.CART_ITEM_QUANTITY.put(dish.getId(), dishQuantities);
                updateQuantity(quantity);
            }
            // The analytics events record only the units added by this call.
            Analytics.addItem(dish, quantity);
            FbEvent.addItem(dish, quantity);
            FirebaseAnalytics.addItem(dish, quantity);
        }
    }
}
