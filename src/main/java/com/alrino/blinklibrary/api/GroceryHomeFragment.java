/*
 * Builds the grocery home screen: a location heading, language-filtered banners, a horizontal
 * category list from the menu, trending dish groups, an optional instant/global tab bar and an
 * animated cart bar. onCreateView binds views, then asks the presenter for offers and the
 * restaurant, or reuses the cached restaurant through setupRestaurant, which requests whichever of
 * the menu and trending lists is not cached. Replies reach onApiResponse, which filters them by
 * day, time and language, stores them in shared Global fields and redraws through refreshLists.
 * EVENT_UPDATE broadcasts from other screens, tab switches and location changes drive updates, and
 * resetScreen wipes the caches before reloading.
 */
package com.alrino.blinklibrary.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.alrino.blinklibrary.models.SplashOfferResponse;
import com.alrino.blinklibrary.models.TrendingResponse;
import com.alrino.blinklibrary.models.category.RestaurantBranches;
import com.alrino.blinklibrary.models.category.RestaurantResponse;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.models.order.OrderData;
import com.alrino.blinklibrary.models.order.OrderResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.FirebaseAnalytics;
import com.alrino.blinklibrary.utilities.GooglePayUtil;
import com.alrino.blinklibrary.utilities.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import static com.alrino.blinklibrary.utilities.Constant.languageList;
import static com.alrino.blinklibrary.utilities.Global.BRANCH_RESPONSE;
import static com.alrino.blinklibrary.utilities.Global.CART_ITEM;
import static com.alrino.blinklibrary.utilities.Global.CART_ITEM_QUANTITY;
import static com.alrino.blinklibrary.utilities.Global.CITY_NAME;
import static com.alrino.blinklibrary.utilities.Global.FAVOURITE_DISHES;
import static com.alrino.blinklibrary.utilities.Global.GLOBAL_GEOFENCE;
import static com.alrino.blinklibrary.utilities.Global.MENU_RESPONSE;
import static com.alrino.blinklibrary.utilities.Global.ORDER_MODE;
import static com.alrino.blinklibrary.utilities.Global.RESTAURANT;
import static com.alrino.blinklibrary.utilities.Global.REST_BRANCH_ID;
import static com.alrino.blinklibrary.utilities.Global.REST_ID;
import static com.alrino.blinklibrary.utilities.Global.SELECTED_LOCATION;
import static com.alrino.blinklibrary.utilities.Global.SESSION;
import static com.alrino.blinklibrary.utilities.Global.TRENDING_RESPONSE;
import static com.alrino.blinklibrary.utilities.Utility.getLanguageIndex;
import static com.alrino.blinklibrary.utilities.Utility.setFavouriteDishes;

/**
 * Acts as the listener for its own parts: onCreateView assigns it to categoryAdapter.listener,
 * trendingAdapter.listener, presenter.callback and every button, and each CartFragment2 it opens
 * gets it as checkoutCallback, which supplies onDismissed.
 */
public class GroceryHomeFragment extends Fragment implements CategoryAdapter.CategoryCallback, TrendingAdapter.TrendingListener, CheckoutPresenter.ApiCallback, View.OnClickListener, CartFragment2.CheckoutCallback, CartChangeNotifier.CartChangeListener, ItemAddNotifier.ItemAddListener {
    /**
     * These view fields are set only in onCreateView, and eventReceiver, setupRestaurant and
     * onApiResponse read them directly without null checks.
     */
    public TextView errorText, headingText, itemCountText, amountText, titleText, disclaimerText;
    public LinearLayout refreshLayout, disclaimerLayout;
    public RelativeLayout cartLayout, bannerLayout;
    public TabLayout deliveryModeTabs;
    public LoopingViewPager bannerPager;
    public PageIndicatorView bannerIndicator;

    /**
     * One instance is reused for every load; refreshLists and the error branches of onApiResponse
     * are the places that dismiss it.
     */
    public KProgressHUD progressDialog;

    /**
     * Order parameters handed to CartFragment2.newInstance; setupRestaurant replaces the whole
     * map, so before it runs this is empty and a BRANCH_ID lookup returns null.
     */
    public HashMap<String, String> restaurantParams = new LinkedHashMap<>();
    public RecyclerView trendingRecycler, categoryRecycler;
    public CategoryAdapter categoryAdapter;
    public TrendingAdapter trendingAdapter;

    /**
     * Created in onCreateView with this fragment as its callback; the menu, trending and order
     * callbacks also receive this presenter, and their results arrive in onApiResponse.
     */
    public CheckoutPresenter presenter;

    public static final int flag = 0;


    /**
     * Banners from the last successful offers reply; showBanners narrows it in place to the
     * current language, and an empty list makes the refresh button request offers again.
     */
    public ArrayList<SplashOfferResponse.BannerData> bannerList = new ArrayList<>();

    /**
     * Reacts to EVENT_UPDATE broadcasts whose AppEvent carries a string map; each recognised key
     * is handled on its own, so one event can update the cart bar, the heading and the menu
     * together, and an event with an empty map is ignored.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra("EVENT") != null) {
                AppEvent appEvent = (AppEvent) intent.getSerializableExtra("EVENT");
                if (appEvent != null && appEvent.data.size() > 0) {
                    // Cart bar state needs both keys: VISIBLE slides the bar in with the given
                    // quantity, GONE_SUDDEN hides it at once before the slide-out, and any other
                    // value only animates it away; trending is rebound in every case.
                    if (appEvent.data.containsKey("Visibility") && appEvent.data.containsKey("Quantity")) {
                        if (appEvent.data.get("Visibility").equalsIgnoreCase("VISIBLE")) {
                            showCartBadge(cartLayout, appEvent.data.get("Quantity"));
                        } else {
                            if (appEvent.data.get("Visibility").equalsIgnoreCase("GONE_SUDDEN"))
                                cartLayout.setVisibility(View.GONE);

                            hideView(cartLayout);
                        }
                        trendingAdapter.updateItems(TRENDING_RESPONSE);
                    }

                    // UpdateArea repeats the heading rules of onCreateView: a selected location
                    // wins over the global geofence, and the heading follows ORDER_MODE, with
                    // anything other than Delivery or Pick-Up shown as dine-in.
                    if (appEvent.data.containsKey("UpdateArea")) {
                        if (SELECTED_LOCATION != null) {
                            if (ORDER_MODE.equalsIgnoreCase("Delivery")) {
                                headingText.setText(R.string.deliver_to);
                                titleText.setText(Utility.getCurrentLanguageValue(SELECTED_LOCATION.getGeofences().get(0).getArea_name()));
                            } else {
                                titleText.setText(Utility.getCurrentLanguageValue(SELECTED_LOCATION.getRestaurant_branches().get(0).getArea_name()));
                                if (ORDER_MODE.equalsIgnoreCase("Pick-Up"))
                                    headingText.setText(R.string.pick_up_from);
                                else
                                    headingText.setText(R.string.dine_in_at);
                            }

                            // Selecting a tab fires the listener built in setupRestaurant, which
                            // may change REST_BRANCH_ID and call resetScreen; tab 0 goes with a
                            // selected location and tab 1 with the global geofence. A tab that is
                            // already selected only triggers onTabReselected, which does nothing.
                            if (deliveryModeTabs != null && deliveryModeTabs.getTabCount() > 0 && deliveryModeTabs.getTabAt(0) != null)
                                deliveryModeTabs.getTabAt(0).select();
                        } else if (GLOBAL_GEOFENCE != null) {
                            if (deliveryModeTabs != null && deliveryModeTabs.getTabCount() > 0 && deliveryModeTabs.getTabAt(1) != null)
                                deliveryModeTabs.getTabAt(1).select();

                            titleText.setText(Utility.getCurrentLanguageValue(GLOBAL_GEOFENCE.getArea_name()));
                        }
                    }
                    if (appEvent.data.containsKey("UpdateMenu")) {

                        // While the restaurant is still loading, its arrival requests the menu
                        // and trending lists anyway.
                        if (getContext() != null && RESTAURANT != null) {
                            if (!TextUtils.isEmpty(SESSION)) {
                                presenter.getFavouriteDishes(REST_ID, REST_BRANCH_ID);
                            }
                            fetchRestaurant();

                            // These requests skip the cache check in setupRestaurant, so the menu
                            // and trending always reload here; the request built with an empty
                            // first argument is only passed to Utility.getAuthentication, whose
                            // result becomes the first argument of the call that is enqueued.
                            String menuRestaurantId = RESTAURANT.getId();
                            String menuBranchId = restaurantParams.get("BRANCH_ID");
                            ApiService menuService = ApiClient.getApiService();
                            menuService.getMenu(Utility.getAuthentication(menuService.getMenu("", menuRestaurantId, menuBranchId).request()), menuRestaurantId, menuBranchId).enqueue(new MenuCallback(presenter));

                            String trendingRestaurantId = RESTAURANT.getId();
                            String trendingBranchId = restaurantParams.get("BRANCH_ID");
                            ApiService trendingService = ApiClient.getApiService();
                            trendingService.getTrending(Utility.getAuthentication(trendingService.getTrending("", trendingRestaurantId, trendingBranchId).request()), trendingRestaurantId, trendingBranchId).enqueue(new TrendingCallback(presenter));
                        }
                    }
                    // LOCATION clears the shared caches and the cart through resetScreen and
                    // starts a fresh load of offers and restaurant.
                    if (appEvent.data.containsKey("LOCATION")) {
                        resetScreen();
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from login started by the cart button
        if (requestCode == Constant.LOGIN_ACTIVITY_INTENT && data != null) {
            // Only a result carrying the CART_INTENT extra continues to the cart; resultCode is
            // not checked, so the extra alone decides.
            if (!TextUtils.isEmpty(data.getStringExtra("CART_INTENT"))) {
                // The cart opens with branch index 0 and the current restaurantParams, which are
                // still empty if setupRestaurant has not run yet.
                CartFragment2 cartFragmentNew = CartFragment2.newInstance(RESTAURANT, 0, restaurantParams);
                cartFragmentNew.checkoutCallback = this;

                // The cart replaces the content of R.id.frameLayout and is added to the back stack
                // under HomeFragment, so back returns here; location, search, profile and contact
                // open the same way.
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("HomeFragment");
                fragmentTransaction.replace(R.id.frameLayout, cartFragmentNew);
                fragmentTransaction.commit();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cart needs at least one cart entry and a session; without a session, login starts
        // with the CART_INTENT marker and onActivityResult opens the cart when it returns.
        if (id == R.id.layout_cart) {
            if (CART_ITEM.size() == 0) {
                Toast.makeText(getActivity(), R.string.select_an_item, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(SESSION)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("CART_INTENT", "CART_INTENT");
                startActivityForResult(intent, Constant.LOGIN_ACTIVITY_INTENT);
                return;
            } else {
                CartFragment2 cartFragmentNew = CartFragment2.newInstance(RESTAURANT, 0, restaurantParams);
                cartFragmentNew.checkoutCallback = this;

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("HomeFragment");
                fragmentTransaction.replace(R.id.frameLayout, cartFragmentNew);
                fragmentTransaction.commit();
            }
        } else if (id == R.id.btn_refresh) {
            // The retry panel is hidden first; any request that fails again shows it from
            // onApiResponse.
            refreshLayout.setVisibility(View.GONE);

            // Refresh retries only what is missing: banners only when the list is empty, and the
            // restaurant only when it is not loaded. Otherwise the cached restaurant is set up
            // again. The progress dialog is closed by refreshLists or by an error case in
            // onApiResponse.
            if (bannerList.size() <= 0) {
                presenter.getOffers(SELECTED_LOCATION != null ? Utility.getDefaultLanguageValue(SELECTED_LOCATION.getName()) : "", REST_ID, REST_BRANCH_ID);
            }
            if (RESTAURANT == null) {
                progressDialog.show();
                presenter.getRestaurant(REST_ID, REST_BRANCH_ID);
            } else {
                progressDialog.show();
                setupRestaurant();
            }
            if (!TextUtils.isEmpty(SESSION)) {
                presenter.getFavouriteDishes(REST_ID, REST_BRANCH_ID);
            }
        } else if (id == R.id.layout_location) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack("HomeFragment");
            fragmentTransaction.replace(R.id.frameLayout, LocationChangeFragment.newInstance(true));
            fragmentTransaction.commit();
        } else if (id == R.id.btn_search) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack("HomeFragment");
            fragmentTransaction.replace(R.id.frameLayout, new SearchFragment());
            fragmentTransaction.commit();
        } else if (id == R.id.btn_profile) {
            // Profile needs a session; without one, login is started with startActivity, so no
            // result comes back to onActivityResult and nothing opens afterwards.
            if (!TextUtils.isEmpty(SESSION)) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("HomeFragment");
                fragmentTransaction.replace(R.id.frameLayout, new ProfileFragment());
                fragmentTransaction.commit();
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        } else if (id == R.id.btn_contact) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack("HomeFragment");
            fragmentTransaction.replace(R.id.frameLayout, new ContactFragment());
            // Unlike the other navigations this commit may lose state, so it does not throw when
            // the activity state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment (the view is made again on return from another screen).
        LocalBroadcaster.getInstance(getContext()).registerReceiver(eventReceiver, new IntentFilter("EVENT_UPDATE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver and presenter are created before any request is sent, and the views are
        // bound before setupRestaurant or onApiResponse touch them.
        Analytics.viewScreen("HOME");
        FbEvent.viewScreen("HOME");
        View view = inflater.inflate(R.layout.fragment_home_grocery, container, false);

        // The presenter must exist before fetchRestaurant and the requests below, since they all
        // go through it.
        presenter = new CheckoutPresenter();
        presenter.callback = this;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler = view.findViewById(R.id.recycler_view_category);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(new ArrayList<>());
        categoryAdapter.listener = this;
        categoryRecycler.setAdapter(categoryAdapter);

        LinearLayoutManager trendingLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        trendingRecycler = view.findViewById(R.id.recycler_view_trending);
        trendingRecycler.setLayoutManager(trendingLayoutManager);
        // Trending scrolls with the page rather than on its own, so nested scrolling is off and
        // its size may change with its content.
        trendingRecycler.setNestedScrollingEnabled(false);
        trendingRecycler.setHasFixedSize(false);
        trendingAdapter = new TrendingAdapter(getActivity(), new ArrayList<>());
        trendingAdapter.listener = this;
        trendingRecycler.setAdapter(trendingAdapter);

        // The dialog is not cancellable, so it stays up until refreshLists or an error path
        // dismisses it.
        progressDialog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        errorText = view.findViewById(R.id.text_error);
        titleText = view.findViewById(R.id.main_title);
        headingText = view.findViewById(R.id.text_heading);
        itemCountText = view.findViewById(R.id.text_item_cart);
        amountText = view.findViewById(R.id.text_amount);
        disclaimerText = view.findViewById(R.id.text_disclaimer);
        disclaimerLayout = view.findViewById(R.id.layout_disclaimer);
        cartLayout = view.findViewById(R.id.layout_cart);
        refreshLayout = view.findViewById(R.id.layout_refresh);
        bannerPager = view.findViewById(R.id.loopViewPager);
        bannerIndicator = view.findViewById(R.id.indicator);
        bannerLayout = view.findViewById(R.id.layout_banner);
        deliveryModeTabs = view.findViewById(R.id.tab_delivery_mode);

        // Starts the cart bar transparent with no animation so showCartBadge can fade it in; the
        // view is not laid out yet, so getHeight returns 0 and no offset is applied here.
        cartLayout.animate().translationY(view.getHeight()).alpha(0.0f).setDuration(0);

        cartLayout.setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        view.findViewById(R.id.btn_refresh).setOnClickListener(this);
        view.findViewById(R.id.layout_location).setOnClickListener(this);
        view.findViewById(R.id.btn_profile).setOnClickListener(this);
        view.findViewById(R.id.btn_contact).setOnClickListener(this);

        // With a selected location, the title is the first geofence's area for Delivery and the
        // first branch's area otherwise; with only a global geofence its area is shown and the
        // heading keeps its layout text.
        if (SELECTED_LOCATION != null) {
            if (ORDER_MODE.equalsIgnoreCase("Delivery")) {
                headingText.setText(R.string.deliver_to);
                titleText.setText(Utility.getCurrentLanguageValue(SELECTED_LOCATION.getGeofences().get(0).getArea_name()));
            } else {
                titleText.setText(Utility.getCurrentLanguageValue(SELECTED_LOCATION.getRestaurant_branches().get(0).getArea_name()));
                if (ORDER_MODE.equalsIgnoreCase("Pick-Up"))
                    headingText.setText(R.string.pick_up_from);
                else
                    headingText.setText(R.string.dine_in_at);
            }
        } else if (GLOBAL_GEOFENCE != null) {
            titleText.setText(Utility.getCurrentLanguageValue(GLOBAL_GEOFENCE.getArea_name()));
        }

        // Offers are requested for every new view, whether or not bannerList already holds
        // banners.
        fetchRestaurant();

        // The push token is registered only for a signed-in session; a failed token task is
        // dropped without a message, and the current app language name is sent with the token.
        if (!TextUtils.isEmpty(SESSION)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            String token = task.getResult();
                            presenter.registerToken(String.valueOf(REST_ID), CITY_NAME, String.valueOf(2), languageList.get(getLanguageIndex()).getName(), token);
                        }
                    });
        }

        // A cached RESTAURANT is set up at once; otherwise the dialog stays until the restaurant
        // reply reaches onApiResponse and a later refreshLists or error path dismisses it.
        if (RESTAURANT != null) {
            setupRestaurant();
        } else {
            presenter.getRestaurant(REST_ID, REST_BRANCH_ID);
            progressDialog.show();
        }

        if (!TextUtils.isEmpty(SESSION)) {
            presenter.getFavouriteDishes(REST_ID, REST_BRANCH_ID);
        }
        return view;
    }

    /**
     * Paired with the registration in onCreate, the receiver stays active while this fragment sits
     * on the back stack behind another screen.
     */
    @Override
    public void onDestroy() {
        LocalBroadcaster.getInstance(getContext()).unregisterReceiver(eventReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismissed() {

        // Redraws trending from the shared TRENDING_RESPONSE when the checkout callback reports a
        // dismissal; no request is sent.
        trendingAdapter.updateItems(TRENDING_RESPONSE);
    }

    public final void fetchRestaurant() {
        // Only requests offers for the banner pager, using the selected location's
        // default-language name, or an empty string when no location is selected.
        presenter.getOffers(SELECTED_LOCATION != null ? Utility.getDefaultLanguageValue(SELECTED_LOCATION.getName()) : "", REST_ID, REST_BRANCH_ID);
    }

    /**
     * Discards everything tied to the current branch and reloads: cart bar and disclaimer are
     * hidden, shared restaurant, branch, menu and trending caches and the cart are emptied,
     * adapters are cleared, and offers and the restaurant are requested again. The restaurant
     * reply then runs setupRestaurant, which finds both lists uncached and fetches them. Callers
     * set REST_BRANCH_ID before calling it when switching branch.
     */
    public final void resetScreen() {
        // Without a context the fragment is detached, so nothing is cleared or requested.
        if (getContext() == null) {
            return;
        }

        cartLayout.setVisibility(View.GONE);
        disclaimerLayout.setVisibility(View.GONE);

        hideView(cartLayout);

        // These are shared Global fields, so other screens reading them see the cleared state as
        // well.
        RESTAURANT = null;
        BRANCH_RESPONSE = new LinkedHashMap<>();
        MENU_RESPONSE = new ArrayList<>();
        TRENDING_RESPONSE = new ArrayList<>();

        // The adapters are emptied in place, so they keep the same list objects.
        Utility.removeCartItems(getContext());
        categoryAdapter.categories.clear();
        categoryAdapter.categories.addAll(new ArrayList<>());
        categoryAdapter.notifyDataSetChanged();
        trendingAdapter.items.clear();
        trendingAdapter.items.addAll(new ArrayList<>());
        trendingAdapter.notifyDataSetChanged();

        categoryRecycler.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);

        fetchRestaurant();
        presenter.getRestaurant(REST_ID, REST_BRANCH_ID);
        progressDialog.show();
    }

    /**
     * Keeps banners with no language or whose language text contains the current language name,
     * writes that selection back into bannerList and shows the pager. If the current name is X, a
     * banner tagged X,Y stays and one tagged only Y goes. An empty list changes nothing, including
     * bannerLayout visibility.
     */
    public final void showBanners() {
        if (bannerList.size() <= 0) {
            return;
        }

        ArrayList<SplashOfferResponse.BannerData> banners = new ArrayList<>();
        for (SplashOfferResponse.BannerData bannerData : bannerList) {
            if (TextUtils.isEmpty(bannerData.getLanguage()) || bannerData.getLanguage().contains(languageList.get(getLanguageIndex()).getName()))
                banners.add(bannerData);
        }
        bannerList.clear();
        bannerList.addAll(banners);

        BannerAdapter bannerAdapter = new BannerAdapter(getContext(), banners);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setCount(bannerPager.getIndicatorCount());

        bannerPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                bannerIndicator.setSelection(newIndicatorPosition);
            }
        });

        bannerAdapter.listener = new BannerClickListener(this, banners);

        bannerLayout.setVisibility(View.VISIBLE);

        // The indicator is made visible for more than one banner and is never hidden here, so with
        // one banner it keeps whatever visibility it already had.
        if (banners.size() > 1) {
            bannerIndicator.setVisibility(View.VISIBLE);
        }
    }

    // Keeps the menus that are open today at the current server time
    public final ArrayList<MenuResponse.Data> filterMenuByDay(ArrayList<MenuResponse.Data> data, int currentDay) {
        // currentDay uses Calendar.DAY_OF_WEEK numbering, 1 for Sunday to 7 for Saturday, and -1
        // means take the day from MyApplication.currentCalendar, the same clock used for the time
        // check; a day outside 1 to 7 leaves isOpen at "0", so no menu is kept.
        ArrayList<MenuResponse.Data> filteredData = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.US);

        calendar.setTime(MyApplication.currentCalendar.getTime());
        if (currentDay == -1) {
            currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        }

        // A menu is checked only when its flag for the day equals "1" ignoring case. Its opening
        // and closing times are parsed in hh:mm a form on the clock's date, and an unparsable time
        // prints the stack trace and drops that menu.
        for (MenuResponse.Data menuData : data) {
            String isOpen = "0";
            switch (currentDay) {
                case 1:
                    isOpen = menuData.getSun();
                    break;

                case 2:
                    isOpen = menuData.getMon();
                    break;

                case 3:
                    isOpen = menuData.getTues();
                    break;

                case 4:
                    isOpen = menuData.getWed();
                    break;

                case 5:
                    isOpen = menuData.getThurs();
                    break;

                case 6:
                    isOpen = menuData.getFri();
                    break;

                case 7:
                    isOpen = menuData.getSat();
                    break;
            }
            if (isOpen.equalsIgnoreCase("1")) {
                Date curDate = calendar.getTime();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                String date = sdf1.format(curDate);

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US);
                try {
                    Date openDate = sdf2.parse(date + " " + menuData.getOpeningtime());
                    Date closeDate = sdf2.parse(date + " " + menuData.getClosingtime());

                    // Opening hours that run past midnight
                    if (openDate.after(closeDate)) {
                        // Example with hours 10:00 PM to 02:00 AM: closing moves to 02:00 AM
                        // tomorrow. At 11:00 PM the check below fails, so the window is tonight
                        // 10:00 PM to tomorrow 02:00 AM and the menu is kept. At 01:00 AM both
                        // checks pass, so the window becomes yesterday 10:00 PM to today 02:00 AM,
                        // which still holds 01:00 AM.
                        Calendar cal = Calendar.getInstance(Locale.US);
                        cal.setTime(closeDate);
                        cal.add(Calendar.DATE, 1);

                        closeDate = cal.getTime();

                        if (curDate.before(closeDate) && curDate.before(sdf2.parse(date + " " + menuData.getClosingtime()))) {
                            if (currentDay == -1) {
                                int prevDay = currentDay - 1;
                                if (prevDay < 0) {
                                    prevDay = 7;
                                }
                                return filterMenuByDay(data, prevDay);
                            }

                            closeDate = sdf2.parse(date + " " + menuData.getClosingtime());
                            cal = Calendar.getInstance(Locale.US);
                            cal.setTime(openDate);
                            cal.add(Calendar.DATE, -1);

                            openDate = cal.getTime();
                        }
                    }

                    // The current time is formatted and parsed again to drop seconds, and both
                    // comparisons are strict, so at exactly the opening or closing minute the menu
                    // is left out.
                    if (sdf2.parse(sdf2.format(curDate)).after(openDate) && sdf2.parse(sdf2.format(curDate)).before(closeDate)) {
                        filteredData.add(menuData);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return filteredData;
    }

    // Keeps the sections that are available today at the current server time
    public final ArrayList<AllSection> filterSectionsByDay(ArrayList<AllSection> data, int currentDay) {
        // Same day and time rules as filterMenuByDay, applied to each section's available_from and
        // available_till; a section with an unparsable time is dropped and kept sections stay in
        // their original order.
        ArrayList<AllSection> filteredData = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.US);

        calendar.setTime(MyApplication.currentCalendar.getTime());
        if (currentDay == -1) {
            currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        }

        for (AllSection section : data) {
            String isOpen = "0";
            switch (currentDay) {
                case 1:
                    isOpen = section.getSun();
                    break;

                case 2:
                    isOpen = section.getMon();
                    break;

                case 3:
                    isOpen = section.getTues();
                    break;

                case 4:
                    isOpen = section.getWed();
                    break;

                case 5:
                    isOpen = section.getThurs();
                    break;

                case 6:
                    isOpen = section.getFri();
                    break;

                case 7:
                    isOpen = section.getSat();
                    break;
            }
            if (isOpen.equalsIgnoreCase("1")) {
                Date curDate = calendar.getTime();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                String date = sdf1.format(curDate);

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.US);
                try {
                    Date openDate = sdf2.parse(date + " " + section.getAvailable_from());
                    Date closeDate = sdf2.parse(date + " " + section.getAvailable_till());

                    // Availability that runs past midnight
                    if (openDate.after(closeDate)) {
                        Calendar cal = Calendar.getInstance(Locale.US);
                        cal.setTime(closeDate);
                        cal.add(Calendar.DATE, 1);

                        closeDate = cal.getTime();

                        // As in the menu filter, an early-morning time before today's end moves
                        // the window back a day: a section available from 11:00 PM to 01:00 AM is
                        // kept at 12:30 AM because its window becomes yesterday 11:00 PM to today
                        // 01:00 AM.
                        if (curDate.before(closeDate) && curDate.before(sdf2.parse(date + " " + section.getAvailable_till()))) {
                            if (currentDay == -1) {
                                int prevDay = currentDay - 1;
                                if (prevDay < 0) {
                                    prevDay = 7;
                                }
                                return filterSectionsByDay(data, prevDay);
                            }

                            closeDate = sdf2.parse(date + " " + section.getAvailable_till());
                            cal = Calendar.getInstance(Locale.US);
                            cal.setTime(openDate);
                            cal.add(Calendar.DATE, -1);

                            openDate = cal.getTime();
                        }
                    }

                    if (sdf2.parse(sdf2.format(curDate)).after(openDate) && sdf2.parse(sdf2.format(curDate)).before(closeDate)) {
                        filteredData.add(section);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return filteredData;
    }

    /**
     * Prepares the screen for the loaded RESTAURANT using only its first branch: it rebuilds
     * restaurantParams, shows the disclaimer, loads or reuses the menu and trending lists, and
     * builds the delivery tabs once. It needs a non-null RESTAURANT with at least one branch and
     * the views from onCreateView.
     */
    public final void setupRestaurant() {
        restaurantParams = Utility.getRestaurantDetailMap(RESTAURANT, 0);
        // Checkout fields start unset, PAY_TYPE as Constant.NOT_SELECTED and CARD_CHECK as "0";
        // coordinates and ids come from branch 0, and BRANCH_INDEX records that index.
        restaurantParams.put("PAY_TYPE", String.valueOf(Constant.NOT_SELECTED));
        restaurantParams.put("CARD_CHECK", "0");
        RestaurantBranches restaurantBranch = RESTAURANT.getRestaurant_branches().get(0);
        restaurantParams.put("LAT", (restaurantBranch.getLat()));
        restaurantParams.put("LNG", (restaurantBranch.getLng()));
        restaurantParams.put("BRANCH_ID", restaurantBranch.getId());
        restaurantParams.put("RESTAURANT_ID", RESTAURANT.getId());
        restaurantParams.put("BRANCH_INDEX", String.valueOf(0));


        // An empty disclaimer hides the whole block; otherwise its text is shown in the current
        // language.
        if (TextUtils.isEmpty(RESTAURANT.getRestaurant_branches().get(0).getDisclaimer())) {
            disclaimerLayout.setVisibility(View.GONE);
        } else {
            disclaimerLayout.setVisibility(View.VISIBLE);
            disclaimerText.setText(Utility.getCurrentLanguageValue(RESTAURANT.getRestaurant_branches().get(0).getDisclaimer()));
        }

        // Only the lists missing from the shared cache are requested; their responses arrive in
        // onApiResponse under 60 and 82, which then call refreshLists. When both lists are
        // cached, refreshLists runs twice.
        if (MENU_RESPONSE.size() > 0) {
            refreshLists();
        } else {
            String restaurantId = RESTAURANT.getId();
            String branchId = restaurantParams.get("BRANCH_ID");
            ApiService apiService = ApiClient.getApiService();
            apiService.getMenu(Utility.getAuthentication(apiService.getMenu("", restaurantId, branchId).request()), restaurantId, branchId).enqueue(new MenuCallback(presenter));
        }

        if (TRENDING_RESPONSE.size() > 0) {
            refreshLists();
        } else {
            String restaurantId = RESTAURANT.getId();
            String branchId = restaurantParams.get("BRANCH_ID");
            ApiService apiService = ApiClient.getApiService();
            apiService.getTrending(Utility.getAuthentication(apiService.getTrending("", restaurantId, branchId).request()), restaurantId, branchId).enqueue(new TrendingCallback(presenter));
        }

        // Tabs appear only when the restaurant has a global branch id and the showGlobal resource
        // is true; otherwise all tabs are removed and the bar hidden, so a later setup can build
        // them again.
        if (RESTAURANT.getGlobal_branch_id() != null && getResources().getBoolean(R.bool.showGlobal)) {
            // Tabs are built only when none exist, so repeated setupRestaurant calls add neither
            // duplicate tabs nor a second listener.
            if (deliveryModeTabs.getTabCount() <= 0) {
                // The first child of a TabLayout is its tab strip; it gets a middle divider
                // drawable sized through Utility.getValueOfPixel.
                LinearLayout linearLayout = (LinearLayout) deliveryModeTabs.getChildAt(0);
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0xFFE9E9E9);
                drawable.setSize(Utility.getValueOfPixel(getContext(), 1), Utility.getValueOfPixel(getContext(), 1));
                linearLayout.setDividerDrawable(drawable);

                // Labels come from the restaurant in the current language, falling back to string
                // resources when the restaurant gives none.
                String instantLabel = !TextUtils.isEmpty(RESTAURANT.getInstant_delivery_label()) ? Utility.getCurrentLanguageValue(RESTAURANT.getInstant_delivery_label()) : getString(R.string.instant);
                String globalLabel = !TextUtils.isEmpty(RESTAURANT.getGlobal_delivery_label()) ? Utility.getCurrentLanguageValue(RESTAURANT.getGlobal_delivery_label()) : getString(R.string.global);
                deliveryModeTabs.addTab(deliveryModeTabs.newTab().setText(instantLabel));
                deliveryModeTabs.addTab(deliveryModeTabs.newTab().setText(globalLabel));

                deliveryModeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Tab 1 switches to the global branch, taken from GLOBAL_GEOFENCE if set,
                        // else from the restaurant's global branch id. A non-positive id or the
                        // branch already in use changes nothing; otherwise REST_BRANCH_ID is
                        // updated before resetScreen so the reload fetches that branch.
                        if (deliveryModeTabs.getSelectedTabPosition() == 1) {
                            int newBranchId = 0;

                            if (GLOBAL_GEOFENCE != null) {
                                newBranchId = Integer.parseInt(GLOBAL_GEOFENCE.getRest_brId());
                            } else if (RESTAURANT != null) {
                                newBranchId = Integer.parseInt(RESTAURANT.getGlobal_branch_id());
                            }

                            if (newBranchId > 0 && newBranchId != REST_BRANCH_ID) {
                                REST_BRANCH_ID = newBranchId;
                                resetScreen();
                            }
                        } else {
                            // Tab 0 needs a selected location and returns to its branch: the first
                            // geofence's branch for Delivery, the first restaurant branch
                            // otherwise. Without a selected location selecting it changes nothing.
                            if (SELECTED_LOCATION != null) {
                                int newBranchId;
                                if (ORDER_MODE.equalsIgnoreCase("Delivery")) {
                                    newBranchId = Integer.parseInt(SELECTED_LOCATION.getGeofences().get(0).getRest_brId());
                                } else {
                                    newBranchId = Integer.parseInt(SELECTED_LOCATION.getRestaurant_branches().get(0).getId());
                                }

                                if (newBranchId != REST_BRANCH_ID) {
                                    REST_BRANCH_ID = newBranchId;
                                    resetScreen();
                                }
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Leaving tab 1 without a selected location is undone: the tab is selected
                        // again and a dialog offers to change location.
                        if (tab.getPosition() == 1 && SELECTED_LOCATION == null) {
                            tab.select();
                            showUnavailableDialog();
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                // The starting tab follows the location: tab 1 when no location is selected, tab 0
                // otherwise. Selecting it fires the listener above, which may switch
                // REST_BRANCH_ID and reset the screen.
                if (SELECTED_LOCATION == null && deliveryModeTabs.getTabAt(1) != null) {
                    deliveryModeTabs.getTabAt(1).select();
                } else if (deliveryModeTabs.getTabAt(0) != null) {
                    deliveryModeTabs.getTabAt(0).select();
                }

                deliveryModeTabs.setVisibility(View.VISIBLE);
            }
        } else {
            deliveryModeTabs.removeAllTabs();
            deliveryModeTabs.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the user the instant mode is not offered for the selected location; the builder is set
     * with cancelable false, its positive button opens LocationChangeFragment on the back stack,
     * and cancel only closes it.
     */
    public final void showUnavailableDialog() {
        String instantLabel = !TextUtils.isEmpty(RESTAURANT.getInstant_delivery_label()) ? Utility.getCurrentLanguageValue(RESTAURANT.getInstant_delivery_label()) : getString(R.string.instant);

        AlertDialogs.Builder builder = new AlertDialogs.Builder(getContext()).setTitle(R.string.oops);
        builder.message = instantLabel + " " + getString(R.string.is_not_available_in_your_selected_location);
        builder.cancelable = false;
        String changeLocationText = getString(R.string.change_location);
        DialogInterface.OnClickListener changeLocationListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("HomeFragment");
                fragmentTransaction.replace(R.id.frameLayout, LocationChangeFragment.newInstance(true));
                fragmentTransaction.commit();
            }
        };
        builder.positiveText = changeLocationText;
        builder.positiveListener = changeLocationListener;
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Slides the view down by its own height while fading it out over 150 ms, and sets it GONE
     * only when the animation ends; a null view is ignored.
     */
    public final void hideView(final View view) {
        if (view == null) {
            return;
        }

        view.animate().translationY(view.getHeight()).alpha(0.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Slides the view back into place and fades it in; subtotal and item count are written when
     * the animation starts, and the view is made visible then so a GONE bar can animate in. A null
     * view is ignored.
     */
    public final void showCartBadge(final View view, final String count) {
        if (view == null) {
            return;
        }

        view.animate().translationY(0).alpha(1.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                ArrayList<String> dishKeys = new ArrayList<>();
                dishKeys.addAll(CART_ITEM_QUANTITY.keySet());

                // Subtotal sums every option set of every cart dish: quantity times the discount
                // price when above zero, else the regular price. For example 2 at price 5.00 with
                // discount 4.00 add 8.00, and 1 at price 3.00 with discount 0 adds 3.00, giving
                // 11.00. CART_ITEM must hold an entry for every key in CART_ITEM_QUANTITY.
                float subTotal = 0.0f;
                for (String dishId : dishKeys) {
                    for (String optionKey : CART_ITEM_QUANTITY.get(dishId).keySet()) {
                        int qty = CART_ITEM_QUANTITY.get(dishId).get(optionKey);
                        Dishes dishData = CART_ITEM.get(dishId).get(optionKey);

                        float price = qty * (Float.parseFloat(dishData.getDiscount_price()) > 0 ? Float.parseFloat(dishData.getDiscount_price()) : Float.parseFloat(dishData.getPrice()));
                        Float.parseFloat(dishData.getTaxPrice());

                        subTotal += price;
                    }
                }

                amountText.setText(Utility.getCurrentLanguageValue(RESTAURANT.getCurrency_symbol()) + " " + Utility.formatNumber(subTotal));

                view.setVisibility(View.VISIBLE);

                // count must be a whole-number string; "1" gets the singular label, and any other
                // value, including "0", the plural one.
                if (Integer.parseInt(count) == 1)
                    itemCountText.setText("1 " + getString(R.string.item));
                else
                    itemCountText.setText(count + " " + getString(R.string.item_multi));
            }
        });
    }

    /**
     * Handles each presenter and callback result by request id, and does nothing once the fragment
     * has no activity. Any exception thrown while handling a reply, such as a failed cast or a
     * null field, is caught and shown as Constant.CATCH_ERROR with the retry panel.
     */
    @Override
    public void onApiResponse(int reqId, Object object) {
        if (getActivity() == null) {
            return;
        }

        try {
            switch (reqId) {
                // Restaurant details
                case Constant.REQUEST_RESTAURANT_DETAIL:
                    RestaurantResponse response = (RestaurantResponse) object;
                    // A 200 reply with data caches the restaurant in BRANCH_RESPONSE under its
                    // first branch id and in RESTAURANT before setupRestaurant runs; every failure
                    // dismisses the dialog and shows the retry panel with Constant.SERVICE_ERROR.
                    if (response.getStatus().equalsIgnoreCase("200")) {
                        if (response.getData() != null) {
                            BRANCH_RESPONSE.put(response.getData().getRestaurant_branches().get(0).getId(), response.getData());
                            RESTAURANT = response.getData();
                            if (getActivity() == null)
                                return;

                            GooglePayUtil.checkAvailability(getActivity());

                            setupRestaurant();
                            Utility.setDataStatus(getContext(), true);
                        } else {
                            progressDialog.dismiss();
                            errorText.setText(Constant.SERVICE_ERROR);
                            refreshLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        errorText.setText(Constant.SERVICE_ERROR);
                        refreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Banners
                case Constant.REQUEST_SPLASH_OFFER:
                    SplashOfferResponse bannerResponse = (SplashOfferResponse) object;
                    // Only a 200 reply with at least one banner replaces bannerList; any other
                    // reply leaves the old banners in place and shows no error.
                    if (bannerResponse.getStatus().equals("200") && bannerResponse.getData().size() > 0) {
                        bannerList = bannerResponse.getData();
                        showBanners();
                    }
                    break;
                // Orders
                case Constant.REQUEST_ORDER_LIST:
                    OrderResponse orderResponse = (OrderResponse) object;
                    if (orderResponse.getStatus().equalsIgnoreCase("200")) {
                        ArrayList<OrderData> orders = orderResponse.getData();

                        // A review dialog opens only when the first order in the reply has review
                        // status "0" and order status "3"; an empty list or other values do
                        // nothing.
                        if (orders.size() > 0 && !TextUtils.isEmpty(orders.get(0).getReview_status()) && orders.get(0).getReview_status().equalsIgnoreCase("0") && orders.get(0).getStatus().equalsIgnoreCase("3")) {
                            ReviewDialog reviewDialog = new ReviewDialog(getContext(), orders.get(0).getId());
                            reviewDialog.showDialog();
                        }
                    }
                    break;
                // Menu
                case Constant.REQUEST_ALL_MENU:
                    MenuResponse menuResponse = (MenuResponse) object;

                    if (menuResponse.getStatus().equalsIgnoreCase("200")) {
                        // Menus are first narrowed to those open now, then each keeps only its
                        // available sections; menus left without a section are removed after the
                        // loop, since removing while iterating the list would throw
                        // ConcurrentModificationException.
                        ArrayList<MenuResponse.Data> menuData = menuResponse.getData();
                        menuData = filterMenuByDay(menuData, -1);
                        MENU_RESPONSE = menuData;

                        ArrayList<MenuResponse.Data> removeList = new ArrayList<>();
                        for (MenuResponse.Data menu : MENU_RESPONSE) {
                            menu.setAll_section(filterSectionsByDay(menu.getAll_section(), -1));
                            if (menu.getAll_section().size() <= 0) {
                                removeList.add(menu);
                            }
                        }
                        MENU_RESPONSE.removeAll(removeList);
                        refreshLists();
                    } else {
                        progressDialog.dismiss();
                        errorText.setText(Constant.SERVICE_ERROR);
                        refreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Favourite dishes
                case Constant.REQUEST_FAVOURITE_DISHES:
                    FavouriteDishResponse favouriteDishResponse = (FavouriteDishResponse) object;
                    if (favouriteDishResponse.getStatus().equalsIgnoreCase("200")) {
                        // Favourites are stored globally and applied before the lists are redrawn;
                        // a null result from setBranchDishStatus leaves the screen untouched.
                        FAVOURITE_DISHES = Utility.setBranchDishStatus(favouriteDishResponse.getData());
                        if (FAVOURITE_DISHES != null) {
                            setFavouriteDishes();
                            refreshLists();
                        }
                    }
                    break;
                // Trending
                case 82:
                    TrendingResponse trendingResponse = (TrendingResponse) object;
                    if (trendingResponse.getStatus().equalsIgnoreCase("200")) {
                        // The shared list is cleared in place; groups with neither dishes nor
                        // feature banners are skipped, and feature banners are narrowed by
                        // language the same way showBanners narrows bannerList.
                        TRENDING_RESPONSE.clear();
                        for (TrendingResponse.Data data : trendingResponse.getData()) {
                            if (data.getDishes().size() > 0 || data.getHome_feature_banner().size() > 0) {
                                data.setDishes(Utility.setBranchDishStatus(data.getDishes()));
                                ArrayList<SplashOfferResponse.BannerData> banners = new ArrayList<>();
                                for (SplashOfferResponse.BannerData banner : data.getHome_feature_banner()) {
                                    if (TextUtils.isEmpty(banner.getLanguage()) || banner.getLanguage().contains(languageList.get(getLanguageIndex()).getName()))
                                        banners.add(banner);
                                }
                                data.getHome_feature_banner().clear();
                                data.getHome_feature_banner().addAll(banners);
                                TRENDING_RESPONSE.add(data);
                            }
                        }

                        refreshLists();
                    } else {
                        progressDialog.dismiss();
                        errorText.setText(Constant.SERVICE_ERROR);
                        refreshLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), Constant.SERVICE_ERROR, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Error message
                case Constant.REQUEST_FAILED:
                    // The failure payload is the message text itself, shown in the retry panel and
                    // as a toast.
                    errorText.setText((String) object);
                    refreshLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), (String) object, Toast.LENGTH_SHORT).show();

                    progressDialog.dismiss();
                    break;
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            errorText.setText(Constant.CATCH_ERROR);
            refreshLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a quantity of a dish to the shared cart under a key built from its chosen options, and
     * does nothing when containsRequired is true. Each dish id maps to option-key entries in both
     * CART_ITEM and CART_ITEM_QUANTITY, and listener receives the dish's total across all its
     * option keys.
     */
    public void addToCart(boolean containsRequired, Dishes exisitingDish, int quantity, final CartUpdateListener listener) {
        if (!containsRequired) {
            // Cart key: dishId-optionId:subOptionId,...|...
            String optionString = exisitingDish.getId() + "-";
            for (DishOptions dishOptionData : exisitingDish.getDish_options()) {
                for (DishSubOptions subOptionData : dishOptionData.getDish_sub_options()) {
                    // For dish 12 with option 3 holding sub-options 7 and 8 and option 4 holding
                    // 9, the key becomes 12-3:7,3:8|4:9: each sub-option appends id:id and a
                    // comma, after each option the last comma is trimmed and a bar added, and the
                    // final trim drops the last bar.
                    optionString = TextUtils.concat(optionString, dishOptionData.getId(), ":", subOptionData.getId(), ",").toString();
                }
                optionString = TextUtils.concat(TextTrimmer.trimEnd(optionString, 1, 0), "|").toString();
            }
            optionString = TextTrimmer.trimEnd(optionString, 1, 0);

            // The same dish and key add to the stored quantity; the same dish with a new key gets
            // a separate entry holding this Dishes object. For example 2 under key A plus 1 under
            // new key B reports 3.
            if (CART_ITEM_QUANTITY.containsKey(exisitingDish.getId())) {
                if (CART_ITEM_QUANTITY.get(exisitingDish.getId()).containsKey(optionString)) {
                    CART_ITEM_QUANTITY.get(exisitingDish.getId()).put(optionString, CART_ITEM_QUANTITY.get(exisitingDish.getId()).get(optionString) + quantity);
                } else {
                    CART_ITEM.get(exisitingDish.getId()).put(optionString, exisitingDish);
                    CART_ITEM_QUANTITY.get(exisitingDish.getId()).put(optionString, quantity);
                }

                int totalQty = 0;
                for (String optionSet : CART_ITEM_QUANTITY.get(exisitingDish.getId()).keySet()) {
                    totalQty += CART_ITEM_QUANTITY.get(exisitingDish.getId()).get(optionSet);
                }
                listener.onQuantityChanged(totalQty);
            } else {
                // First entry for this dish: both maps get a new insertion-ordered map, and the
                // listener gets the added quantity.
                LinkedHashMap<String, Integer> optionsQuantityMap = new LinkedHashMap<>();
                LinkedHashMap<String, Dishes> optionsItemMap = new LinkedHashMap<>();
                optionsItemMap.put(optionString, exisitingDish);
                optionsQuantityMap.put(optionString, quantity);

                CART_ITEM.put(exisitingDish.getId(), optionsItemMap);
                CART_ITEM_QUANTITY.put(exisitingDish.getId(), optionsQuantityMap);
                listener.onQuantityChanged(quantity);
            }

            // Analytics events fire for each add with the added quantity, not the new total.
            Analytics.addItem(exisitingDish, quantity);
            FbEvent.addItem(exisitingDish, quantity);
            FirebaseAnalytics.addItem(exisitingDish, quantity);
        }
    }

    /**
     * Redraws from the shared caches: categories become a copy of MENU_RESPONSE, trending is
     * rebound, banners are shown again, the dialog is dismissed and the cart bar shows the total
     * item count when the cart holds anything. It can run several times per load, and each run
     * with a session requests the latest orders, whose reply may open the review dialog.
     */
    public final void refreshLists() {
        categoryAdapter.categories.clear();
        categoryAdapter.categories.addAll(MENU_RESPONSE);
        categoryAdapter.notifyDataSetChanged();
        trendingAdapter.updateItems(TRENDING_RESPONSE);

        showBanners();

        // The category list is only made visible here; with no menus it keeps its current state,
        // which after resetScreen is GONE.
        if (MENU_RESPONSE.size() > 0)
            categoryRecycler.setVisibility(View.VISIBLE);

        progressDialog.dismiss();

        if (CART_ITEM_QUANTITY.size() > 0) {
            showCartBadge(cartLayout, String.valueOf(Utility.totalItems(CART_ITEM_QUANTITY)));
        }

        if (!TextUtils.isEmpty(SESSION)) {
            int restId = REST_ID;
            int branchId = REST_BRANCH_ID;
            ApiService apiService = ApiClient.getApiService();
            // The orders request uses the same pattern as the menu request: a first request with
            // an empty argument yields the authentication value for the call that is enqueued.
            apiService.getOrders(Utility.getAuthentication(apiService.getOrders("", restId, branchId, 0, 1).request()), restId, branchId, 0, 1).enqueue(new OrdersCallback(presenter));
        }
    }
}
