/*
 * Handles a tap on a dish row's heart by sending an add or remove favourite request through a new
 * CheckoutPresenter whose callback is this listener, so every request started in onClick comes
 * back to onApiResponse. On a successful answer it records the change through Utility, swaps the
 * row's icon and, in a favourites list, drops the row. It then sends an EVENT_UPDATE broadcast,
 * which screens such as FavouriteFragment listen for.
 */
package com.alrino.blinklibrary.api;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.AddFavouriteDishResponse;
import com.alrino.blinklibrary.models.order.Dishes;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.FbEvent;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

// A row's heart: marks or unmarks the dish on the server, as the detail screen's heart does.
public class DishFavouriteClickListener implements View.OnClickListener, CheckoutPresenter.ApiCallback {
    public DishAdapter adapter;
    public Dishes dish;
    public DishAdapter.DishViewHolder holder;

    public DishFavouriteClickListener(DishAdapter adapter, Dishes dish, DishAdapter.DishViewHolder holder) {
        this.adapter = adapter;
        this.dish = dish;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // No request is sent without a session; the user is only told to log in.
        if (TextUtils.isEmpty(Global.SESSION)) {
            Toast.makeText(adapter.context, R.string.please_login_to_mark_favourite, Toast.LENGTH_SHORT).show();
            return;
        }
        CheckoutPresenter checkoutPresenter = new CheckoutPresenter();
        checkoutPresenter.callback = this;
        // A dish counts as marked if its id is in Global.FAVOURITE_DISHES_ARRAY or the adapter is
        // a favourites list, where every row is marked; either way the tap removes it.
        if (Global.FAVOURITE_DISHES_ARRAY.contains(dish.getId()) || adapter.favouriteMarked) {
            checkoutPresenter.removeFavouriteDish(dish.getId());
            Analytics.removeItemFavourite(dish);
        } else {
            Analytics.markItemFavourite(dish);
            FbEvent.markItemFavourite(dish);
            checkoutPresenter.addFavouriteDish(dish.getId());
        }
        adapter.progressHud.show();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        adapter.progressHud.dismiss();
        try {
            // A failed call carries its error text as a String; the catch below covers any other
            // cast or null problem.
            if (reqId == Constant.REQUEST_FAILED) {
                Toast.makeText(adapter.context, (String) response, Toast.LENGTH_SHORT).show();
                return;
            }
            AddFavouriteDishResponse favouriteResponse = (AddFavouriteDishResponse) response;
            Toast.makeText(adapter.context, Utility.getCurrentLanguageValue(favouriteResponse.getMsg()), Toast.LENGTH_SHORT).show();
            // The server's message is shown whatever the status, but only status 200 changes local
            // state.
            if (!favouriteResponse.getStatus().equalsIgnoreCase("200"))
                return;
            // The server's id for the new favourite is stored with the dish; any other request
            // code reaching this point is handled as a removal.
            if (reqId == Constant.REQUEST_ADD_FAVOURITE_DISHES) {
                Utility.addFavouriteDish(dish, favouriteResponse.getData().getId());
                holder.favouriteImage.setImageResource(R.drawable.icon_favourite_mark);
            } else {
                Utility.removeFavouriteDish(dish.getId());
                holder.favouriteImage.setImageResource(R.drawable.icon_favorite);
                // A favourites list keeps only the dishes still marked.
                if (adapter.favouriteMarked && adapter.dishes.remove(dish))
                    adapter.notifyDataSetChanged();
            }
            LocalBroadcaster.getInstance(Global.CONTEXT).sendBroadcast(new Intent("EVENT_UPDATE").putExtra("EVENT", new AppEvent("notifyDataSetChanged")));
        } catch (Exception e) {
            Toast.makeText(adapter.context, Constant.CATCH_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
