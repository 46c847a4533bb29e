/*
 * Searches dishes as the user types and lists the matches, either by filtering the in-memory menu
 * at once or, outside the RESTAURANT layout mode, by a debounced server request whose further
 * pages load on scroll. Adapter, options-dialog and cart-sheet callbacks change the shared cart
 * maps in Global, which are keyed by dish id and then by customization key. Cart changes broadcast
 * a notifyDataSetChanged event tagged with this screen's name, so other screens refresh. Server
 * replies come through CheckoutPresenter into onApiResponse, which appends pages and advances
 * offset.
 */
package com.alrino.blinklibrary.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.customs.CustomScrollView;
import com.alrino.blinklibrary.models.order.AllSection;
import com.alrino.blinklibrary.models.order.DishOptions;
import com.alrino.blinklibrary.models.order.DishSubOptions;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.models.order.MenuResponse;
import com.alrino.blinklibrary.models.order.SearchResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.FirebaseAnalytics;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchFragment extends Fragment implements View.OnClickListener, DishAdapter.DishActionListener, CartFragment.CartChangeListener, DishOptionsDialog.ItemAddListener, CheckoutPresenter.ApiCallback, CustomScrollView.ScrollViewListener {
  public EditText searchInput;
  public RecyclerView resultsList;
  public AVLoadingIndicatorView loadingProgress;
  public AVLoadingIndicatorView centerProgress;
  public AVLoadingIndicatorView searchProgress;
  public LinearLayout errorLayout;
  public TextView detailText;
  public TextView headingText;
  /**
   * Runs searchRunnable 1000 ms after the last keystroke; the watcher cancels and reposts it on
   * each change, so quick typing sends one request.
   */
  public Handler debounceHandler;
  public Runnable searchRunnable;
  /**
   * Text that searchRunnable and scroll paging send; the watcher sets it only when it schedules a
   * server search.
   */
  public String searchText = "";
  /**
   * While true, scrolling loads no further page. It starts true so nothing pages before a first
   * reply.
   */
  public boolean endReached = true;
  public int pageSize = 10;
  /**
   * Number of items the server has returned for the current text; the next page request starts
   * here, and each new search resets it to 0.
   */
  public int offset = 0;
  public CheckoutPresenter searchPresenter;
  public DishAdapter dishAdapter;
  /**
   * Adapter callbacks read dishes.get(position), so this must stay the same list the adapter
   * shows.
   */
  public ArrayList<Dishes> dishes = new ArrayList<>();

  /**
   * Refreshes the list for notifyDataSetChanged events. An event whose SCREEN is SearchFragment
   * came from this fragment and is skipped, while one without a SCREEN key still refreshes.
   */
  public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getSerializableExtra("EVENT") != null) {
        AppEvent event = (AppEvent) intent.getSerializableExtra("EVENT");
        if (event != null && !TextUtils.isEmpty(event.name)) {
          if (event.name.equalsIgnoreCase("notifyDataSetChanged")) {
            if (!event.data.containsKey("SCREEN") || !event.data.get("SCREEN").equalsIgnoreCase("SearchFragment")) {
              dishAdapter.notifyDataSetChanged();
            }
          }
        }
      }
    }
  };

  public final void setLoading(boolean loading) {
    if (getActivity() == null) return;
    // The error layout is hidden while a request runs and shown again once it ends. onApiResponse
    // hides it again when results arrive.
    errorLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    if (loading) {
      centerProgress.setVisibility(View.VISIBLE);
      searchProgress.setVisibility(View.VISIBLE);
    } else {
      centerProgress.setVisibility(View.GONE);
      searchProgress.setVisibility(View.GONE);
    }
    // The heading is shown in both states; the watcher's empty-text branch hides it again right
    // after this call.
    headingText.setVisibility(View.VISIBLE);
  }

  public TextWatcher searchWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // In the RESTAURANT layout mode the menu in Global.MENU_RESPONSE is filtered on every change;
    // any other mode schedules a server search instead.
    @Override
    public void afterTextChanged(Editable s) {
      if (getString(R.string.layout_mode).equalsIgnoreCase("RESTAURANT")) {
        if (!s.toString().equals("")) {
          String searchTxt = searchInput.getText().toString();
          ArrayList<Dishes> dishList = new ArrayList<>();
          // A section whose name contains the text contributes every dish of its first
          // sub-section; otherwise only dishes of that first sub-section whose names contain it.
          // Later sub-sections are not searched. Both tests ignore case, so "Piz" matches "pizza".
          for (MenuResponse.Data data : Global.MENU_RESPONSE) {
            ArrayList<AllSection> sections = data.getAll_section();
            for (AllSection section : sections) {
              if (section.getName().toLowerCase().contains(searchTxt.toLowerCase())) {
                dishList.addAll((section.getAll_sub_section().get(0)).getDish());
              } else {
                for (Dishes dish : (section.getAll_sub_section().get(0)).getDish()) {
                  if (dish.getName().toLowerCase().contains(searchTxt.toLowerCase())) {
                    dishList.add(dish);
                  }
                }
              }
            }
          }
          dishes = dishList;
          if (dishes.size() > 0) {
            detailText.setVisibility(View.GONE);
            // A dish with the same id reached through two sections is collected twice, so copies
            // are dropped before display.
            removeDuplicateDishes(dishes);
            // A fresh adapter on each change replaces whatever list was on screen.
            dishAdapter = new DishAdapter();
            dishAdapter.listener = SearchFragment.this;
            resultsList.setAdapter(dishAdapter);
            dishAdapter.setDishes(dishes);
          } else {
            resultsList.setAdapter(null);
            detailText.setText(R.string.no_dish_found);
            detailText.setVisibility(View.VISIBLE);
          }
        } else {
          // Cleared text empties the results and shows the typing prompt.
          dishes = new ArrayList<>();
          resultsList.setAdapter(null);
          detailText.setText(R.string.type_to_search_dish);
          detailText.setVisibility(View.VISIBLE);
        }
      } else {
        // Example: typing "pi" and then "z" 300 ms later cancels the first post, so only "piz" is
        // requested, 1000 ms after the last key.
        if (!s.toString().equalsIgnoreCase("")) {
          debounceHandler.removeCallbacks(searchRunnable);
          searchText = s.toString();
          debounceHandler.postDelayed(searchRunnable, 1000);
        } else {
          // Cleared text cancels any pending search and shows the error layout. setLoading shows
          // the heading, so the heading is hidden after that call.
          dishes = new ArrayList<>();
          resultsList.setAdapter(null);
          debounceHandler.removeCallbacks(searchRunnable);
          setLoading(false);
          errorLayout.setVisibility(View.VISIBLE);
          headingText.setVisibility(View.GONE);
        }
      }
    }
  };

  /**
   * Controls only the bottom spinner that marks a further page loading; the center and search
   * spinners belong to setLoading.
   */
  public final void setLoadingIndicator(boolean spin) {
    if (getActivity() == null) return;
    if (spin) loadingProgress.setVisibility(View.VISIBLE);
    else loadingProgress.setVisibility(View.GONE);
  }

  /**
   * Changes the caller's list in place: each dish whose id was already seen earlier in the list is
   * gathered, and the gathered dishes are then removed with removeAll, which matches by equals.
   */
  public final void removeDuplicateDishes(ArrayList<Dishes> dishes) {
    ArrayList<Object> uniqueDishIds = new ArrayList<>();
    ArrayList<Dishes> duplicateDishes = new ArrayList<>();
    for (Dishes dish : dishes) {
      if (!uniqueDishIds.contains(dish.getId())) {
        uniqueDishIds.add(dish.getId());
      } else {
        duplicateDishes.add(dish);
      }
    }
    dishes.removeAll(duplicateDishes);
  }

  /**
   * Opens the dish's details in R.id.frameLayout; adding the transaction to the back stack lets
   * Back return to these results.
   */
  @Override
  public void onItemClicked(int position) {
    Utility.hideSoftKeyboard(getActivity());
    FragmentManager frManager = getFragmentManager();
    FragmentTransaction frTransaction = frManager.beginTransaction();
    frTransaction.addToBackStack("SearchFragment");
    frTransaction.replace(R.id.frameLayout, DishDetailFragment.newInstance(dishes.get(position), false));
    frTransaction.commit();
  }

  /**
   * A quantity of "0" drops the dish from both cart maps. A dish without options is stored under
   * the single key "Simple" with an empty options list, and its count is set to the given quantity
   * rather than added to it.
   */
  @Override
  public void onOptionSelected(int position, String quantity) {
    Dishes dish = Utility.parseDish(dishes.get(position));
    if (dish.getDish_options().size() == 0) {
      if (quantity.equalsIgnoreCase("0")) {
        Global.CART_ITEM_QUANTITY.remove(dish.getId());
        Global.CART_ITEM.remove(dish.getId());
      } else {
        LinkedHashMap<String, Dishes> dishMap = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> dishQuantity = new LinkedHashMap<>();
        ArrayList<DishOptions> dishOptions = new ArrayList<>();
        DishOptions option = new DishOptions();
        option.setDish_sub_options(new ArrayList<DishSubOptions>());
        dish.setDish_options(dishOptions);
        dishMap.put("Simple", dish);
        dishQuantity.put("Simple", Integer.parseInt(quantity));
        Global.CART_ITEM.put(dish.getId(), dishMap);
        Global.CART_ITEM_QUANTITY.put(dish.getId(), dishQuantity);
      }
    } else {
      if (quantity.equalsIgnoreCase("0")) {
        Global.CART_ITEM_QUANTITY.remove(dish.getId());
        Global.CART_ITEM.remove(dish.getId());
      } else {
        // For a dish with options, each customization whose count exceeds the new quantity loses
        // one. Example: {a: 2, b: 1} with quantity "1" gives {a: 1, b: 1}. Putting an existing key
        // is not a structural change, so updating inside the keySet loop does not throw
        // ConcurrentModificationException.
        for (String key : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
          int num = Global.CART_ITEM_QUANTITY.get(dish.getId()).get(key);
          if (Integer.parseInt(quantity) < num) {
            Global.CART_ITEM_QUANTITY.get(dish.getId()).put(key, num - 1);
          }
        }
      }
    }
    Utility.updateCartItems();
    // Tagged with SCREEN SearchFragment so this fragment's own receiver ignores the event while
    // other screens refresh.
    LinkedHashMap<String, String> data = new LinkedHashMap<>();
    data.put("SCREEN", "SearchFragment");
    LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("notifyDataSetChanged", data)));
  }

  /**
   * The cart holds only one special delivery type. If it already has items and this dish's type
   * differs from Global.ITEM_TYPE, an alert is shown and the method returns before the type, the
   * cart or the broadcast are touched. An empty cart lets this dish set the type.
   */
  @Override
  public void onQuantityChanged(int position) {
    Dishes dish = Utility.parseDish(dishes.get(position));
    if (Global.CART_ITEM_QUANTITY.size() > 0 && !dish.getSpecial_delivery_type().equalsIgnoreCase(Global.ITEM_TYPE)) {
      AlertDialogs.Builder alertbox = new AlertDialogs.Builder(getContext());
      alertbox.title = "Alert";
      alertbox.message = "You cannot add take-away and delivery items together in cart. Please add either all take-away items or delivery items to proceed.";
      alertbox.positiveText = "Ok";
      alertbox.positiveListener = null;
      alertbox.show();
      return;
    } else {
      Global.ITEM_TYPE = dish.getSpecial_delivery_type();
      // This method does not change the cart maps for a dish without options; it reports one added
      // item to the three analytics helpers and updates the adapter's selector.
      if (dish.getDish_options().size() == 0) {
        Analytics.addItem(dish, 1);
        FbEvent.addItem(dish, 1);
        FirebaseAnalytics.addItem(dish, 1);
        dishAdapter.updateSelectorCount(-1);
      } else {
        // Dishes with options are added through the dialog, which reports back via addToCart.
        DishOptionsDialog sheet = new DishOptionsDialog(getActivity(), dish);
        sheet.listener = SearchFragment.this;
        sheet.show();
      }
    }
    Utility.updateCartItems();
    LinkedHashMap<String, String> data = new LinkedHashMap<>();
    data.put("SCREEN", "SearchFragment");
    LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("notifyDataSetChanged", data)));
  }

  /**
   * Only a new addition (edited false) changes the cart here. The key joins the dish id with each
   * option and sub-option id pair, so the same choices reach one entry and different choices get
   * separate ones. Example: dish 7 with option 2 and subs 5 and 6 reads "7-2:5,2:6," before
   * trimming.
   */
  @Override
  public void addToCart(boolean edited, Dishes dish, int quantity) {
    if (!edited) {
      String optionString = dish.getId() + "-";
      for (DishOptions option : dish.getDish_options()) {
        for (DishSubOptions subOption : option.getDish_sub_options()) {
          optionString += option.getId() + ":" + subOption.getId() + ",";
        }
        optionString = TextTrimmer.trimEnd(optionString, 1, 0) + "|";
      }
      optionString = TextTrimmer.trimEnd(optionString, 1, 0);
      // CART_ITEM is read without a check because this fragment adds and removes dish ids in both
      // maps together.
      if (Global.CART_ITEM_QUANTITY.containsKey(dish.getId())) {
        // The same choices add to the stored count; new choices get their own entry.
        if (Global.CART_ITEM_QUANTITY.get(dish.getId()).containsKey(optionString)) {
          Global.CART_ITEM_QUANTITY.get(dish.getId()).put(optionString, Global.CART_ITEM_QUANTITY.get(dish.getId()).get(optionString) + quantity);
        } else {
          Global.CART_ITEM.get(dish.getId()).put(optionString, dish);
          Global.CART_ITEM_QUANTITY.get(dish.getId()).put(optionString, quantity);
        }
        // The selector shows the dish's total over all customizations. Example: {k1: 2} plus 3
        // under a new key k2 shows 5.
        int quantities = 0;
        for (String customization_id : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
          quantities += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(customization_id);
        }
        dishAdapter.updateSelectorCount(quantities);
      } else {
        LinkedHashMap<String, Integer> dishQuantity = new LinkedHashMap<>();
        LinkedHashMap<String, Dishes> dishMap = new LinkedHashMap<>();
        dishMap.put(optionString, dish);
        dishQuantity.put(optionString, quantity);
        Global.CART_ITEM.put(dish.getId(), dishMap);
        Global.CART_ITEM_QUANTITY.put(dish.getId(), dishQuantity);
        dishAdapter.updateSelectorCount(quantity);
      }
      Analytics.addItem(dish, quantity);
      FbEvent.addItem(dish, quantity);
      FirebaseAnalytics.addItem(dish, quantity);
    }
  }

  /**
   * Shows the cart sheet for this dish with this fragment as listener, so removals come back to
   * onCartItemsRemoved.
   */
  @Override
  public void onDishClicked(Dishes dish) {
    CartFragment frag = new CartFragment(getActivity(), dish);
    frag.listener = this;
    frag.show();
  }

  @Override
  public void onCartCleared() {

  }

  /**
   * updatedQuantity maps customization keys to their new counts. oldQuantity sums the stored
   * counts of those keys before the change, and newQuantity sums all counts left afterwards; a
   * dish with none left leaves both maps. Example: {a: 3, b: 1} updated to {a: 1, b: 0} gives old
   * 4 and new 1, so 3 removals are reported and the selector shows 1.
   */
  @Override
  public void onCartItemsRemoved(Dishes dish, LinkedHashMap<String, Integer> updatedQuantity) {
    int oldQuantity = 0;
    int newQuantity = 0;
    for (String customization_id : updatedQuantity.keySet()) {
      oldQuantity += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(customization_id);
      if (updatedQuantity.get(customization_id) == 0) {
        Global.CART_ITEM_QUANTITY.get(dish.getId()).remove(customization_id);
        Global.CART_ITEM.get(dish.getId()).remove(customization_id);
      } else {
        Global.CART_ITEM_QUANTITY.get(dish.getId()).put(customization_id, updatedQuantity.get(customization_id));
      }
    }
    if (Global.CART_ITEM_QUANTITY.get(dish.getId()).size() > 0) {
      for (String customization_id : Global.CART_ITEM_QUANTITY.get(dish.getId()).keySet()) {
        newQuantity += Global.CART_ITEM_QUANTITY.get(dish.getId()).get(customization_id);
      }
    } else {
      Global.CART_ITEM_QUANTITY.remove(dish.getId());
      Global.CART_ITEM.remove(dish.getId());
    }
    Analytics.removeItem(dish, oldQuantity - newQuantity);
    FirebaseAnalytics.removeItem(dish, oldQuantity - newQuantity);
    dishAdapter.updateSelectorCount(newQuantity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Analytics.viewScreen("Search");
    FbEvent.viewScreen("Search");
    View rootView = inflater.inflate(R.layout.fragment_search_test, container, false);
    // The receiver registered here is unregistered in onDestroy.
    LocalBroadcaster.getInstance(getContext()).registerReceiver(updateReceiver, new IntentFilter("EVENT_UPDATE"));
    searchPresenter = new CheckoutPresenter();
    searchPresenter.callback = this;
    CustomScrollView scrollView = rootView.findViewById(R.id.scrollView);
    scrollView.setScrollViewListener(this);
    searchInput = rootView.findViewById(R.id.text_search);
    loadingProgress = rootView.findViewById(R.id.progress_loading);
    centerProgress = rootView.findViewById(R.id.progress_search_center);
    searchProgress = rootView.findViewById(R.id.progress_search);
    errorLayout = rootView.findViewById(R.id.layout_error);
    headingText = rootView.findViewById(R.id.text_heading);
    detailText = rootView.findViewById(R.id.text_detail);
    searchInput.addTextChangedListener(searchWatcher);
    resultsList = rootView.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    resultsList.setLayoutManager(layoutManager);
    resultsList.setNestedScrollingEnabled(false);
    centerProgress.setVisibility(View.GONE);
    searchProgress.setVisibility(View.GONE);
    // Focus and keyboard are requested 100 ms later, after this method has returned the view.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        searchInput.requestFocus();
        Utility.showSoftKeyboard(searchInput, getContext());
      }
    }, 100);
    debounceHandler = new Handler();
    searchRunnable = new Runnable() {
      @Override
      public void run() {
        centerProgress.setVisibility(View.VISIBLE);
        searchProgress.setVisibility(View.VISIBLE);
        // A new search starts from the first page and drops earlier results, also from the list
        // on screen. Replies to earlier texts or pages still reach the old presenter, which no
        // longer answers here.
        dishes = new ArrayList<>();
        resultsList.setAdapter(null);
        searchPresenter.callback = null;
        searchPresenter = new CheckoutPresenter();
        searchPresenter.callback = SearchFragment.this;
        offset = 0;
        setLoadingIndicator(true);
        // The inner searchDishes call, with an empty first argument, is built only for its
        // request, which Utility.getAuthentication turns into the first argument of the call that
        // is actually enqueued. SearchCallback is bound to the presenter current at this moment.
        ApiService service = ApiClient.getApiService();
        service.searchDishes(Utility.getAuthentication(service.searchDishes("", Global.REST_ID, Global.REST_BRANCH_ID, searchText, offset, pageSize).request()), Global.REST_ID, Global.REST_BRANCH_ID, searchText, offset, pageSize).enqueue(new SearchCallback(searchPresenter));
      }
    };
    rootView.findViewById(R.id.btn_back).setOnClickListener(this);
    return rootView;
  }

  @Override
  public void onDestroy() {
    LocalBroadcaster.getInstance(getContext()).unregisterReceiver(updateReceiver);
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_back) {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void onApiResponse(int reqId, Object response) {
    // Replies that arrive after the fragment has left its activity are dropped.
    if (getActivity() == null) return;
    switch (reqId) {
      case Constant.REQUEST_SEARCH:
        try {
          SearchResponse searchResponse = (SearchResponse) response;
          if (searchResponse.getStatus().equalsIgnoreCase("200")) {
            // A full page leaves paging open and a shorter one ends it. Example: with pageSize 10,
            // a 10-item page moves offset to 10 and keeps paging, while a 7-item page sets
            // endReached. offset grows by what the server sent, before duplicates are removed.
            endReached = false;
            offset += searchResponse.getData().size();
            if (searchResponse.getData().size() < pageSize) endReached = true;
            // Each page appends to the earlier ones, and the whole list is shown again through a
            // new adapter.
            dishes.addAll(Utility.setBranchDishStatus(searchResponse.getData()));
            removeDuplicateDishes(dishes);
            setLoading(false);
            errorLayout.setVisibility(View.GONE);
            dishAdapter = new DishAdapter();
            dishAdapter.listener = this;
            resultsList.setAdapter(dishAdapter);
            dishAdapter.setDishes(dishes);
            setLoadingIndicator(endReached == false);
          } else {
            // A failing page after earlier results keeps them on screen; the error layout shows
            // only when nothing was found.
            if (dishes.size() == 0) {
              setLoading(false);
              resultsList.setAdapter(null);
              errorLayout.setVisibility(View.VISIBLE);
            }
            setLoadingIndicator(false);
          }
        } catch (Exception e) {
          // A failed cast or missing data in the reply ends here with a generic message.
          Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
          setLoading(false);
        }
        break;
      case Constant.REQUEST_FAILED:
        try {
          // For REQUEST_FAILED the response is the message text.
          String message = (String) response;
          Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
          setLoading(false);
        } catch (Exception e) {
          Toast.makeText(getActivity(), Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
          setLoading(false);
        }
        break;
    }
  }

  @Override
  public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
    if (!endReached) {
      View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
      // diff is the distance between the bottom of the last child and the bottom of the visible
      // area. Example: a child bottom of 2000, height 800 and scrollY 1150 give 50, and a page is
      // requested once diff is under the value Utility.getValueOfPixel returns for 100.
      int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
      if (diff < Utility.getValueOfPixel(getActivity(), 100)) {
        // Set before the request goes out so further scroll events don't send the same page again.
        // onApiResponse clears it when the page arrives.
        endReached = true;
        // The next page uses the current offset and searchText and builds its authentication the
        // same way searchRunnable does.
        ApiService service = ApiClient.getApiService();
        service.searchDishes(Utility.getAuthentication(service.searchDishes("", Global.REST_ID, Global.REST_BRANCH_ID, searchText, offset, pageSize).request()), Global.REST_ID, Global.REST_BRANCH_ID, searchText, offset, pageSize).enqueue(new SearchCallback(searchPresenter));
        setLoadingIndicator(true);
      }
    }
  }
}
