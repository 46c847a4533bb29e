/*
 * Loads the user's favourite dishes for the current restaurant branch once, when its view is
 * built, and shows them in a DishAdapter list with an empty-state text. It reuses SearchFragment's
 * fields and handlers. It also listens for the EVENT_UPDATE broadcasts that
 * DishFavouriteClickListener sends after a favourite is added or removed.
 */
package com.alrino.blinklibrary.api;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.FavouriteDishResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

// The user's favourite dishes; their rows work as the search results' do (SearchFragment's handlers).
public class FavouriteFragment extends SearchFragment {

    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.FAVOURITE_SCREEN);
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        // SearchFragment.onDestroy unregisters it
        LocalBroadcaster.getInstance(getContext()).registerReceiver(updateReceiver, new IntentFilter("EVENT_UPDATE"));
        emptyText = view.findViewById(R.id.text_empty);
        resultsList = view.findViewById(R.id.recyclerView);
        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows appear only when onApiResponse sets the adapter's list.
        dishAdapter = new DishAdapter(true);
        dishAdapter.listener = this;
        resultsList.setAdapter(dishAdapter);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        searchPresenter = new CheckoutPresenter();
        searchPresenter.callback = this;
        // The list is fetched once per view, for the branch held in Global at that moment.
        searchPresenter.getFavouriteDishes(Global.REST_ID, Global.REST_BRANCH_ID);
        return view;
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // A detached fragment ignores the answer.
        if (getActivity() == null) return;
        if (reqId == Constant.REQUEST_FAILED) {
            Toast.makeText(getActivity(), (String) response, Toast.LENGTH_SHORT).show();
        } else if (reqId == Constant.REQUEST_FAVOURITE_DISHES && ((FavouriteDishResponse) response).getStatus().equals("200")) {
            // The server's dishes pass through Utility.setBranchDishStatus before display.
            dishes = Utility.setBranchDishStatus(((FavouriteDishResponse) response).getData());
            // one list for the adapter and the row handlers, so a row the adapter drops leaves both
            dishAdapter.dishes = dishes;
            dishAdapter.notifyDataSetChanged();
            emptyText.setVisibility(dishes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
