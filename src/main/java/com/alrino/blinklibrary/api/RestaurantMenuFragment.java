/*
 * Shows a restaurant's menu screen: an area heading, offer banners, one tab per menu section and a
 * cart summary bar. Network work goes through a CheckoutPresenter whose results all come back to
 * onApiResponse, which writes the restaurant, menu and favourites into shared Global fields and
 * then redraws from them. The usual chain is getRestaurant, then bindRestaurant, then getMenu,
 * then filterSectionsByDay, then populateMenu; bindRestaurant skips getMenu when a menu is already
 * cached. A local broadcast receiver lets other screens show or hide the cart bar, refresh the
 * area title, reload the menu or reset everything after a location change.
 */
package com.alrino.blinklibrary.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.rd.PageIndicatorView;
import com.alrino.blinklibrary.MyApplication;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.activities.LoginActivity;
import com.alrino.blinklibrary.models.FavouriteDishResponse;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.SplashOfferResponse;
import com.alrino.blinklibrary.models.category.RestaurantBranches;
import com.alrino.blinklibrary.models.category.RestaurantResponse;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.AllSubSection;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.models.order.OrderData;
import com.alrino.blinklibrary.models.order.OrderResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.GooglePayUtil;
import com.alrino.blinklibrary.utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Also serves as the callback target of CartFragment2 (onDismissed) and as click listener for
 * every button it wires in onCreateView. Most fields are public and are filled in onCreateView, so
 * they are null until the view has been inflated.
 */
public class RestaurantMenuFragment extends Fragment implements CheckoutPresenter.ApiCallback,
        View.OnClickListener, CartFragment2.CheckoutCallback {

    // Views
    public TextView titleText, cartCountText, cartAmountText, headingText, errorText, disclaimerText;
    /**
     * refreshLayout holds the error text and retry button and is shown on every failure path in
     * onApiResponse; disclaimerLayout is shown only when the first branch has a disclaimer.
     */
    public LinearLayout refreshLayout, disclaimerLayout;
    /**
     * cartLayout is started transparent in onCreateView and is only faded in or out through
     * showCartSummary and animateOut.
     */
    public RelativeLayout cartLayout;

    // banner view pager
    public LoopingViewPager bannerPager;
    /**
     * Its count is set from the banner pager in showBanners and reset to 0 when the location
     * changes.
     */
    public PageIndicatorView bannerIndicator;

    /**
     * Key/value description of the chosen branch (LAT, LNG, BRANCH_ID, PAY_TYPE and others),
     * rebuilt by bindRestaurant and handed to CartFragment2. Until bindRestaurant runs it is
     * empty, so restaurantDetails.get("BRANCH_ID") gives null.
     */
    public HashMap<String, String> restaurantDetails = new LinkedHashMap<>();

    // progress dialog
    public KProgressHUD progressHud;

    // banner image
    public ImageView bannerImage;

    // presenter for API calls
    public CheckoutPresenter menuPresenter;

    /**
     * Filled by tabLayout.setupWithViewPager in populateMenu, so its tabs follow the pages of
     * viewPager.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Used for both the branch and the menu entry, so the screen only ever works with the first
     * branch of Global.RESTAURANT and the first element of Global.MENU_RESPONSE.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Listens for "EVENT_UPDATE" broadcasts that carry an AppEvent under the "EVENT" extra. Its
     * data map can hold several keys at once; each group is checked on its own, in this order, so
     * one event can update the cart bar, the title and the menu together.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra or an AppEvent with an empty data map is ignored.
            if (intent.getSerializableExtra("EVENT") != null) {
                AppEvent appEvent = (AppEvent) intent.getSerializableExtra("EVENT");
                if (appEvent != null) {
                    if (appEvent.data.size() > 0) {
                        // Both keys must be present. "VISIBLE" shows the bar with the given
                        // quantity; any other value slides it out.
                        if (appEvent.data.containsKey("Visibility") && appEvent.data.containsKey("Quantity")) {
                            if (appEvent.data.get("Visibility").equalsIgnoreCase("VISIBLE")) {
                                showCartSummary(cartLayout,appEvent.data.get("Quantity"));
                            } else {
                                // "GONE_SUDDEN" hides the bar at once, before the slide-out
                                // animation runs on the already hidden view.
                                if (appEvent.data.get("Visibility").equalsIgnoreCase("GONE_SUDDEN")) {
                                    cartLayout.setVisibility(View.GONE);
                                }
                                animateOut(RestaurantMenuFragment.this, cartLayout);
                            }
                        }

                        // Redraws the heading the same way onCreateView does. Delivery shows the
                        // first geofence's area name; any other mode shows the first branch's area
                        // name, and it is labelled pick-up or dine-in by comparing the mode with
                        // "Pick-Up".
                        if (appEvent.data.containsKey("UpdateArea")) {
                            if (Global.SELECTED_LOCATION != null) {
                                if (Global.ORDER_MODE.equalsIgnoreCase("Delivery")) {
                                    headingText.setText(R.string.deliver_to);
                                    titleText.setText(Utility.getCurrentLanguageValue(Global.SELECTED_LOCATION.getGeofences().get(0).getArea_name()));
                                } else {
                                    titleText.setText(Utility.getCurrentLanguageValue(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getArea_name()));
                                    if (Global.ORDER_MODE.equalsIgnoreCase("Pick-Up")) {
                                        headingText.setText(R.string.pick_up_from);
                                    } else {
                                        headingText.setText(R.string.dine_in_at);
                                    }
                                }
                            }
                        }
                        // menuApi fetches favourites, offers and the menu again, and does nothing
                        // once the fragment is detached from its context.
                        if (appEvent.data.containsKey("UpdateMenu")) {
                            menuApi();
                        }

                        // A location change drops the cached restaurant, branch and menu data and
                        // empties the cart. It clears both pagers, puts back the static banner
                        // image and requests offers and restaurant details again, so the full
                        // getRestaurant chain rebuilds the screen.
                        if (appEvent.data.containsKey("LOCATION")) {
                            cartLayout.setVisibility(View.GONE);
                            disclaimerLayout.setVisibility(View.GONE);
                            animateOut(RestaurantMenuFragment.this, cartLayout);
                            Global.RESTAURANT = null;
                            Global.BRANCH_RESPONSE = new LinkedHashMap<>();
                            Global.MENU_RESPONSE = new ArrayList<>();
                            Utility.removeCartItems(context);
                            viewPager.setAdapter(null);
                            refreshLayout.setVisibility(View.GONE);
                            bannerImage.setVisibility(View.VISIBLE);
                            if (Global.SELECTED_LOCATION != null || Utility.getBranchGeofence()) {
                                menuPresenter.getOffers(Utility.getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()), Global.REST_ID, Global.REST_BRANCH_ID);
                            }
                            bannerPager.setAdapter(null);
                            bannerIndicator.setCount(0);
                            menuPresenter.getRestaurant(Global.REST_ID, Global.REST_BRANCH_ID);
                            // The HUD is dismissed only from onApiResponse.
                            progressHud.show();
                        }
                    }
                }
            }
        }
    };




    /**
     * Registers the receiver here rather than in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy. It is made once per
        // fragment: the view is made again on return from another screen.
        LocalBroadcaster.getInstance(getContext()).registerReceiver(eventReceiver, new IntentFilter("EVENT_UPDATE"));
    }

    /**
     * Builds the view, wires clicks, and starts whichever requests the cached Global state still
     * needs. The menu is shown straight away when Global.RESTAURANT is already set; otherwise the
     * spinner stays until the restaurant request answers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen("Menu");
        FbEvent.viewScreen("Menu");
        View view = inflater.inflate(R.layout.fragment_home_restaurant, container, false);

        // A new presenter is made on every view creation, and its callback points back to this
        // fragment so responses reach onApiResponse.
        menuPresenter = new CheckoutPresenter();
        menuPresenter.callback = this;

        // initialize progress dialog
        progressHud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.please_wait)).setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f);

        bannerImage = view.findViewById(R.id.image_banner);
        errorText = view.findViewById(R.id.text_error);
        headingText = view.findViewById(R.id.text_heading);
        titleText = view.findViewById(R.id.main_title);
        cartCountText = view.findViewById(R.id.text_item_cart);
        cartAmountText = view.findViewById(R.id.text_amount);
        disclaimerText = view.findViewById(R.id.text_disclaimer);

        disclaimerLayout = view.findViewById(R.id.layout_disclaimer);
        cartLayout = view.findViewById(R.id.layout_cart);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.pager);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        bannerPager = view.findViewById(R.id.loopViewPager);
        bannerIndicator = view.findViewById(R.id.indicator);

        // A zero-length animation to alpha 0 leaves the bar invisible but still laid out, so
        // showCartSummary can later fade it in from its current state.
        cartLayout.animate().translationY(view.getHeight()).alpha(0.0f).setDuration(0);
        cartLayout.setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
        view.findViewById(R.id.layout_location).setOnClickListener(this);
        view.findViewById(R.id.btn_profile).setOnClickListener(this);
        view.findViewById(R.id.btn_contact).setOnClickListener(this);

        // Same heading rules as the UpdateArea branch of eventReceiver. Nothing is set when no
        // location has been chosen.
        if (Global.SELECTED_LOCATION != null) {
            if (Global.ORDER_MODE.equalsIgnoreCase("Delivery")) {
                headingText.setText(R.string.deliver_to);
                titleText.setText(Utility.getCurrentLanguageValue(Global.SELECTED_LOCATION.getGeofences().get(0).getArea_name()));
            } else {
                titleText.setText(Utility.getCurrentLanguageValue(Global.SELECTED_LOCATION.getRestaurant_branches().get(0).getArea_name()));
                if (Global.ORDER_MODE.equalsIgnoreCase("Pick-Up")) {
                    headingText.setText(R.string.pick_up_from);
                } else {
                    headingText.setText(R.string.dine_in_at);
                }
            }
        }

        if (Global.SELECTED_LOCATION != null || Utility.getBranchGeofence()) {
            menuPresenter.getOffers(Utility.getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()), Global.REST_ID, Global.REST_BRANCH_ID);
        }

        // A signed-in user's messaging token is sent to the server together with the restaurant
        // id, city and current language name. The request fires only if the token task succeeds; a
        // failed task is silently skipped.
        if (!TextUtils.isEmpty(Global.SESSION)) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        menuPresenter.registerToken(String.valueOf(Global.REST_ID), Global.CITY_NAME, String.valueOf(2), Constant.languageList.get(Utility.getLanguageIndex()).getName(), token);
                    }
                }
            });
        }

        // bind Restaurant details
        if (Global.RESTAURANT != null) {
            bindRestaurant();
        } else {
            menuPresenter.getRestaurant(Global.REST_ID, Global.REST_BRANCH_ID);
            progressHud.show();
        }

        // Favourites are fetched only for a signed-in session. When they arrive, onApiResponse
        // redraws the menu if one is loaded.
        if (!TextUtils.isEmpty(Global.SESSION)) {
            menuPresenter.getFavouriteDishes(Global.REST_ID, Global.REST_BRANCH_ID);
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Unregisters the receiver added in onCreate, so broadcasts stop once the fragment is
     * destroyed rather than when its view goes.
     */
    @Override
    public void onDestroy(){
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(eventReceiver);
        super.onDestroy();
    }

    /**
     * Precondition: Global.RESTAURANT is set and bindRestaurant has filled BRANCH_ID. Otherwise
     * getMenu gets a null branch id, or the getId() call throws.
     */
    private void menuApi() {
        if (getContext() == null) return;

        if (!TextUtils.isEmpty(Global.SESSION)) {
            menuPresenter.getFavouriteDishes(Global.REST_ID, Global.REST_BRANCH_ID);
        }

        if (Global.SELECTED_LOCATION != null || Utility.getBranchGeofence()) {
            menuPresenter.getOffers(Utility.getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()), Global.REST_ID, Global.REST_BRANCH_ID);
        }
        menuPresenter.getMenu(Global.RESTAURANT.getId(), restaurantDetails.get("BRANCH_ID"));
    }

    /**
     * Rebuilds restaurantDetails from the first branch of Global.RESTAURANT and then shows the
     * cached menu or requests it. Callers must set Global.RESTAURANT before calling.
     */
    public final void bindRestaurant() {
        restaurantDetails = Utility.getRestaurantDetailMap(Global.RESTAURANT, DEFAULT_INDEX);
        // The payment type starts as not selected and CARD_CHECK as "0" each time, so a rebind
        // clears any earlier checkout choice held in this map.
        restaurantDetails.put("PAY_TYPE", String.valueOf(Constant.NOT_SELECTED));
        restaurantDetails.put("CARD_CHECK", "0");
        RestaurantBranches branch = Global.RESTAURANT.getRestaurant_branches().get(DEFAULT_INDEX);

        restaurantDetails.put("LAT", branch.getLat());
        restaurantDetails.put("LNG", branch.getLng());
        restaurantDetails.put("BRANCH_ID", branch.getId());
        restaurantDetails.put("RESTAURANT_ID", Global.RESTAURANT.getId());
        restaurantDetails.put("BRANCH_INDEX", String.valueOf(DEFAULT_INDEX));

        // An empty or null disclaimer hides the strip, so text from an earlier branch does not
        // stay on screen.
        if (TextUtils.isEmpty(Global.RESTAURANT.getRestaurant_branches().get(DEFAULT_INDEX).getDisclaimer())) {
            disclaimerLayout.setVisibility(View.GONE);
        } else {
            disclaimerLayout.setVisibility(View.VISIBLE);
            disclaimerText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getRestaurant_branches().get(DEFAULT_INDEX).getDisclaimer()));
        }

        // A cached menu is drawn straight away, with no network call. Otherwise the
        // REQUEST_ALL_MENU response calls populateMenu.
        if (Global.MENU_RESPONSE.size() > 0) {
            populateMenu();
        } else {
            menuPresenter.getMenu(Global.RESTAURANT.getId(), restaurantDetails.get("BRANCH_ID"));
        }
    }

    /**
     * Draws the tabs and pages from the first menu entry's sections, brings back the cart bar if
     * the cart has items, and for signed-in users fetches orders. It is called again after
     * favourites load and after the cart closes, each time building a fresh adapter.
     */
    public final void populateMenu() {
        // While another screen has replaced this one, a new menu waits for the view to be made
        // again; drawing it into the old pager would drop the pages that view restores.
        if (!isAdded()) return;
        // In RTL a copy of the section list is reversed; the shared list keeps the server order.
        // Tabs are then built from the copy.
        ArrayList<AllSection> sections = new ArrayList<>(Global.MENU_RESPONSE.get(DEFAULT_INDEX).getAll_section());
        if (Utility.isLayoutRtl(getContext())) {
            Collections.reverse(sections);
        }

        // Child fragment manager, so the section pages belong to this fragment and go away with
        // it.
        MenuPagerAdapter adapter = new MenuPagerAdapter(getChildFragmentManager(),
                Global.RESTAURANT, sections, DEFAULT_INDEX);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // One custom tab view per section, in the same order as the adapter pages. getTabAt(index)
        // assumes the adapter made exactly sections.size() pages.
        for (int index = 0; index < sections.size(); index++) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab, null);
            TextView tab = itemView.findViewById(R.id.tab_text);
            tab.setText(Utility.getCurrentLanguageValue(sections.get(index).getName()));
            tab.setGravity(Gravity.CENTER);
            tabLayout.getTabAt(index).setCustomView(itemView);
        }

        // In RTL the list was reversed, so the last page is the first section from the server.
        // Selecting it opens the screen on the same section as in LTR; with 5 sections that is
        // page 4.
        if (Utility.isLayoutRtl(getContext())) {
            viewPager.setCurrentItem(sections.size() - 1);
        }

        // Totals the quantities across every dish and option in the cart for the bar's count text.
        if (Global.CART_ITEM_QUANTITY.size() > 0) {
            showCartSummary(cartLayout, String.valueOf(Utility.totalItems(Global.CART_ITEM_QUANTITY)));
        }

        if (!TextUtils.isEmpty(Global.SESSION)) {
            int restId = Global.REST_ID;
            int branchId = Global.REST_BRANCH_ID;
            // the authentication value is computed from an unauthenticated copy of the request
            ApiService service = ApiClient.getApiService();
            // The inner getOrders call is only used to build a request object for
            // Utility.getAuthentication; only the outer call is enqueued. Its result goes to
            // OrdersCallback, which is given the presenter.
            service.getOrders(Utility.getAuthentication(service.getOrders("", restId, branchId, 0, 1).request()),
                    restId, branchId, 0, 1).enqueue(new OrdersCallback(menuPresenter));
        }
    }

    /**
     * Static so the listener can be given the fragment instance explicitly. A null view is
     * ignored. The bar slides down by its own height and fades to 0 over 150 ms.
     */
    public static void animateOut(RestaurantMenuFragment instance, View view) {
        if (view != null) view.animate().translationY(view.getHeight()).alpha(0.0f)
                .setDuration(150).setListener(new CartAnimatorListener(instance, view));
    }

    /**
     * Slides the bar back to its resting place and fills in the amount and count when the
     * animation starts, so the numbers are current each time it appears. quantity must be a
     * decimal integer string, because it is read with Integer.parseInt.
     */
    public final void showCartSummary(View cartView, String quantity) {
        if (cartView == null) return;

        cartView.animate().translationY(0).alpha(100.0f)
                .setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // calculate total Amount
                ArrayList<String> dishIds = new ArrayList<>();
                dishIds.addAll(Global.CART_ITEM_QUANTITY.keySet());
                float totalAmount = 0;
                for (String dishId : dishIds) {
                    for (String optionKey : Global.CART_ITEM_QUANTITY.get(dishId).keySet()) {
                        int itemQty = Global.CART_ITEM_QUANTITY.get(dishId).get(optionKey);
                        Dishes dish = Global.CART_ITEM.get(dishId).get(optionKey);
                        float price = Float.parseFloat(dish.getDiscount_price()) > 0 ? Float.parseFloat(dish.getDiscount_price()) : Float.parseFloat(dish.getPrice());
                        float finalPrice = itemQty * price;
                        Float.parseFloat(dish.getTaxPrice());
                        totalAmount += finalPrice;
                    }
                }

                cartAmountText.setText(Utility.getCurrentLanguageValue(Global.RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(totalAmount));
                cartView.setVisibility(View.VISIBLE);
                // Exactly one item takes the singular label; every other count, 0 included, takes
                // the plural one.
                if (Integer.parseInt(quantity) == 1) {
                    cartCountText.setText("1 " + getString(R.string.item));
                } else {
                    cartCountText.setText(quantity + " " + getString(R.string.item_multi));
                }
            }
        });
    }

    /**
     * Handles the return from LoginActivity when it was started from the cart click. The cart
     * opens only when the result data carries the CART_INTENT extra, so returning without that
     * extra leaves the menu in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Constant.LOGIN_ACTIVITY_INTENT) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("CART_INTENT"))) {
                // Same cart transaction as in onClick. It replaces the shared frame container and
                // is put on the back stack, so back returns to this menu.
                CartFragment2 fragment = CartFragment2.newInstance(Global.RESTAURANT, DEFAULT_INDEX, restaurantDetails);
                fragment.checkoutCallback = this;

                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack("HomeFragment");
                transaction.replace(R.id.frameLayout, fragment);
                transaction.commit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs when the cart screen closes, so dish quantities changed there show up on the menu
     * pages. The page index is saved first because populateMenu installs a new adapter, which
     * moves the pager back to the start.
     */
    @Override
    public void onDismissed() {
        int currentItem = viewPager.getCurrentItem();
        populateMenu();
        viewPager.setCurrentItem(currentItem);
    }

    // handle click events
    @Override
    public void onClick(View view) {
        // Every navigation branch replaces R.id.frameLayout and adds "HomeFragment" to the back
        // stack, so back always comes back here.
        int id = view.getId();
        if (id == R.id.layout_cart) {
            // An empty cart shows a toast instead of opening the cart. A guest is sent to login
            // first, and onActivityResult then opens the cart.
            if (Global.CART_ITEM.size() == 0) {
                Toast.makeText(getActivity(), R.string.select_an_item, Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(Global.SESSION)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("CART_INTENT", "CART_INTENT");
                    startActivityForResult(intent, Constant.LOGIN_ACTIVITY_INTENT);
                } else {
                    CartFragment2 fragment = CartFragment2.newInstance(Global.RESTAURANT, DEFAULT_INDEX, restaurantDetails);
                    fragment.checkoutCallback = this;

                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.addToBackStack("HomeFragment");
                    transaction.replace(R.id.frameLayout, fragment);
                    transaction.commit();
                }
            }

        } else if (id == R.id.btn_refresh) {
            // Retry: hides the error panel and sends the same requests as a first load. It asks
            // for restaurant details when none are cached, otherwise only the menu. With no
            // location chosen, an empty name is passed to getOffers.
            refreshLayout.setVisibility(View.GONE);
            menuPresenter.getOffers(Global.SELECTED_LOCATION != null ? Utility.getDefaultLanguageValue(Global.SELECTED_LOCATION.getName()) : "", Global.REST_ID, Global.REST_BRANCH_ID);
            if (Global.RESTAURANT == null) {
                menuPresenter.getRestaurant(Global.REST_ID, Global.REST_BRANCH_ID);
            } else {
                menuPresenter.getMenu(Global.RESTAURANT.getId(), restaurantDetails.get("BRANCH_ID"));
            }

            if (!TextUtils.isEmpty(Global.SESSION)) {
                menuPresenter.getFavouriteDishes(Global.REST_ID, Global.REST_BRANCH_ID);
            }
            progressHud.show();

        } else if (id == R.id.layout_location) {
            FragmentManager managerChange = getFragmentManager();
            FragmentTransaction transactionChange = managerChange.beginTransaction();
            transactionChange.addToBackStack("HomeFragment");
            transactionChange.replace(R.id.frameLayout, LocationChangeFragment.newInstance(true));
            transactionChange.commit();

        } else if (id == R.id.btn_search) {
            FragmentManager managerSearch = getFragmentManager();
            FragmentTransaction transactionSearch = managerSearch.beginTransaction();
            transactionSearch.addToBackStack("HomeFragment");
            transactionSearch.replace(R.id.frameLayout, new SearchFragment());
            transactionSearch.commit();

        } else if (id == R.id.btn_profile) {
            // The profile screen is for signed-in users only; guests get LoginActivity without
            // waiting for a result.
            if (!TextUtils.isEmpty(Global.SESSION)) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack("HomeFragment");
                transaction.replace(R.id.frameLayout, new ProfileFragment());
                transaction.commit();
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        } else if (id == R.id.btn_contact) {
            FragmentManager managerContact = getFragmentManager();
            FragmentTransaction transactionContact = managerContact.beginTransaction();
            transactionContact.addToBackStack("HomeFragment");
            transactionContact.replace(R.id.frameLayout, new ContactFragment());
            // Unlike the other branches this commits even after the activity has saved its state,
            // so that commit is not kept if the activity is recreated.
            transactionContact.commitAllowingStateLoss();
        }
    }

    // handle callback results from server
    @Override
    public void onApiResponse(int reqId, Object object) {
        if (getActivity() == null) {
            return;
        }

        try {
            switch (reqId) {
                // menu
                case Constant.REQUEST_ALL_MENU:
                    MenuResponse menuResponse = (MenuResponse) object;
                    // A "200" status replaces the cached menu. Its first entry's sections are then
                    // cut down by filterSectionsByDay to those open now, before any drawing. Any
                    // other status shows the retry panel. The spinner is dismissed on both paths.
                    if (menuResponse.getStatus().equalsIgnoreCase("200")) {
                        Global.MENU_RESPONSE = menuResponse.getData();
                        if (Global.MENU_RESPONSE.size() > 0) {
                            ArrayList<AllSection> allSection = filterSectionsByDay(Global.MENU_RESPONSE.get(DEFAULT_INDEX).getAll_section(), -1);
                            Global.MENU_RESPONSE.get(DEFAULT_INDEX).setAll_section(allSection);
                        }
                        populateMenu();
                    } else {
                        errorText.setText(Constant.SERVICE_ERROR);
                        refreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();
                    }
                    progressHud.dismiss();
                    break;

                // restaurant details
                case Constant.REQUEST_RESTAURANT_DETAIL:
                    RestaurantResponse detailResponse = (RestaurantResponse) object;
                    // The detail is cached in BRANCH_RESPONSE under its first branch id and
                    // becomes the current restaurant before binding. On success the spinner is
                    // left up: when bindRestaurant requests the menu, the REQUEST_ALL_MENU branch
                    // dismisses it.
                    if (detailResponse.getStatus().equalsIgnoreCase("200")) {
                        if (detailResponse.getData() != null) {
                            Global.BRANCH_RESPONSE.put(detailResponse.getData().getRestaurant_branches().get(DEFAULT_INDEX).getId(), detailResponse.getData());
                            Global.RESTAURANT = detailResponse.getData();
                            if (getActivity() == null) return;
                            GooglePayUtil.checkAvailability(getActivity());
                            bindRestaurant();
                            Utility.setDataStatus(getContext(), true);

                        } else {
                            progressHud.dismiss();
                            errorText.setText(Constant.SERVICE_ERROR);
                            refreshLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressHud.dismiss();
                        errorText.setText(Constant.SERVICE_ERROR);
                        refreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();

                    }
                    break;

                // offer banners
                case Constant.REQUEST_SPLASH_OFFER:
                    SplashOfferResponse offerResponse = (SplashOfferResponse) object;
                    // Banners replace the static image only when there is at least one offer. An
                    // empty list keeps the image.
                    if (offerResponse.getStatus().equals("200") && offerResponse.getData().size() > 0) {
                        bannerImage.setVisibility(View.GONE);
                        showBanners(offerResponse.getData());
                    }
                    break;

                // favourite dishes
                case Constant.REQUEST_FAVOURITE_DISHES: {
                    FavouriteDishResponse response = (FavouriteDishResponse) object;
                    if (response.getStatus().equalsIgnoreCase("200")) {
                        // The list is passed through Utility.setBranchDishStatus before it is
                        // stored. The menu is redrawn only if a menu has already loaded; otherwise
                        // the later menu response draws it.
                        Global.FAVOURITE_DISHES = Utility.setBranchDishStatus(response.getData());
                        if (Global.FAVOURITE_DISHES != null) {
                            Utility.setFavouriteDishes();
                            if (Global.MENU_RESPONSE.size() > 0) {
                                populateMenu();
                            }
                        }
                    }
                }
                break;

                // orders
                case Constant.REQUEST_ORDER_LIST:
                    OrderResponse orderResponse = (OrderResponse) object;
                    if (orderResponse.getStatus().equalsIgnoreCase("200")) {
                        ArrayList<OrderData> orderLogs = orderResponse.getData();
                        // Only the first order returned is checked. The review dialog opens when
                        // its review status is "0" and its order status is "3".
                        if (orderLogs.size() > 0 && !TextUtils.isEmpty(orderLogs.get(0).getReview_status()) && orderLogs.get(0).getReview_status().equalsIgnoreCase("0")) {
                            if (orderLogs.get(0).getStatus().equalsIgnoreCase("3")) {
                                ReviewDialog reviewDialog = new ReviewDialog(getContext(), orderLogs.get(0).getId());
                                reviewDialog.showDialog();
                            }
                        }
                    }
                    break;

                // error message
                case Constant.REQUEST_FAILED:
                    errorText.setText((String)object);
                    refreshLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), (String)object, Toast.LENGTH_SHORT).show();
                    progressHud.dismiss();
                    break;
            }

        } catch (Exception e) {
            progressHud.dismiss();
            errorText.setText(Constant.CATCH_ERROR);
            refreshLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the banners whose language is empty or contains the current language name, then binds
     * them to the looping pager. The indicator count comes from the pager rather than the list
     * size.
     */
    public final void showBanners(ArrayList<SplashOfferResponse.BannerData> bannerData) {
        ArrayList<SplashOfferResponse.BannerData> offersList = new ArrayList<>();
        for (SplashOfferResponse.BannerData data : bannerData) {
            if (TextUtils.isEmpty(data.getLanguage()) || data.getLanguage().contains(Constant.languageList.get(Utility.getLanguageIndex()).getName())) {
                offersList.add(data);
            }
        }
        BannerAdapter adapter = new BannerAdapter(getContext(), offersList);
        bannerPager.setAdapter(adapter);
        bannerIndicator.setCount(bannerPager.getIndicatorCount());
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the banner stops auto-scroll until the finger lifts. Returning false
                // lets the pager still handle the swipe.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bannerPager.pauseAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        bannerPager.resumeAutoScroll();
                        break;
                }
                return false;
            }
        });
        bannerPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {
                bannerIndicator.setProgress(selectingPosition, progress);
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {

            }
        });

        // The indicator is only switched on for two or more banners; with one or none it keeps
        // whatever visibility it already has.
        if (offersList.size() > 1) {
            bannerIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the sections that are switched on for the given weekday, are open at the current
     * time and still have dishes after Utility.setBranchDishStatus. Pass -1 for today's weekday,
     * or 1 to 7 for Sunday to Saturday as in Calendar.DAY_OF_WEEK. The section objects themselves
     * are changed: their dish lists are replaced and empty sub-sections removed.
     */
    public final ArrayList<AllSection> filterSectionsByDay(ArrayList<AllSection> sections, int day) {
        ArrayList<AllSection> finalSections = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.US);
        // This replaces the calendar's own current time, so both the weekday and the time checks
        // use MyApplication.currentCalendar.getTime().
        calendar.setTime(MyApplication.currentCalendar.getTime());
        int nowDay = day;
        if (day == -1) {
            nowDay = calendar.get(Calendar.DAY_OF_WEEK);
        }
        for (AllSection section : sections) {
            String value = "0";
            // Each day flag is a string, and only "1" turns the section on. A day outside 1 to 7
            // leaves value as "0" and drops every section.
            switch (nowDay) {
                case 1:
                    value = section.getSun();
                    break;
                case 2:
                    value = section.getMon();
                    break;
                case 3:
                    value = section.getTues();
                    break;
                case 4:
                    value = section.getWed();
                    break;
                case 5:
                    value = section.getThurs();
                    break;
                case 6:
                    value = section.getFri();
                    break;
                case 7:
                    value = section.getSat();
                    break;
            }
            if(value.equalsIgnoreCase("1")) {
                Date dateNow = calendar.getTime();
                Date fromDate, tillDate;
                // Opening times are read as 12-hour clock strings on today's date, for example
                // "2024/01/05 09:00 PM". An unparseable time throws ParseException, and that
                // section is skipped.
                String strNow = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(dateNow);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US);

                try {
                    fromDate = dateFormat.parse(strNow +" "+ section.getAvailable_from());
                    tillDate = dateFormat.parse(strNow +" "+ section.getAvailable_till());
                    // A start later than the end means the window crosses midnight, so the end
                    // moves to the next day. With 10:00 PM to 02:00 AM, a check at 11:00 PM on day
                    // D falls between D 22:00 and D+1 02:00.
                    if (fromDate.after(tillDate)) {
                        Calendar cal = Calendar.getInstance(Locale.US);
                        cal.setTime(tillDate);
                        cal.add(Calendar.DATE, 1);
                        tillDate = cal.getTime();
                        if (dateNow.before(tillDate)) {
                            // Still before today's closing time, so it is the early morning after
                            // an overnight window. For the 01:00 AM check on day D, the else
                            // branch makes the window D-1 22:00 to D 02:00, which contains the
                            // current time.
                            if (dateNow.before(dateFormat.parse(strNow +" "+ section.getAvailable_till()))) {
                                if (nowDay == -1) {
                                    int previousDay = nowDay - 1;
                                    if (previousDay < 0) previousDay = 7;
                                    return filterSectionsByDay(sections, previousDay);
                                } else {
                                    tillDate = dateFormat.parse(strNow +" "+ section.getAvailable_till());
                                    Calendar cal2 = Calendar.getInstance(Locale.US);
                                    cal2.setTime(fromDate);
                                    cal2.add(Calendar.DATE, -1);
                                    fromDate = cal2.getTime();
                                }
                            }
                        }
                    }

                    // Formatting and parsing again drops the seconds, so the time is compared per
                    // minute. Both bounds are strict: at exactly 10:00 PM a section opening at
                    // 10:00 PM is not yet included.
                    Date currentTime = dateFormat.parse(dateFormat.format(dateNow));

                    if (currentTime.after(fromDate) && currentTime.before(tillDate)) {
                        // At least one sub-section must have a dish, or a section that is open now
                        // is still dropped.
                        boolean hasSubSection = false;
                        for (int pos = 0; pos < section.getAll_sub_section().size(); pos++) {
                            AllSubSection subSection = section.getAll_sub_section().get(pos);
                            if (subSection.getDish().size() > 0) {
                                hasSubSection = true;
                                break;
                            }
                        }
                        if (hasSubSection) {
                            finalSections.add(section);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Second pass: each remaining sub-section's dishes go through Utility.setBranchDishStatus.
        // Sub-sections left empty are removed, then sections left with no sub-sections. Removal is
        // collected first and done after each loop, so no list is changed while it is being
        // iterated.
        ArrayList<AllSection> removeSections = new ArrayList<>();
        for (AllSection allSection : finalSections) {
            ArrayList<AllSubSection> removeSubSections = new ArrayList<>();
            for (AllSubSection allSubSection : allSection.getAll_sub_section()) {
                ArrayList<Dishes> dishesList = Utility.setBranchDishStatus(allSubSection.getDish());
                allSubSection.setDish(dishesList);
                if (allSubSection.getDish().size() <= 0) {
                    removeSubSections.add(allSubSection);
                }
            }
            allSection.getAll_sub_section().removeAll(removeSubSections);
            if (allSection.getAll_sub_section().size() <= 0) {
                removeSections.add(allSection);
            }
        }
        finalSections.removeAll(removeSections);

        return finalSections;
    }
}
