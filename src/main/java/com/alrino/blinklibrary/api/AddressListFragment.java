/*
 * Shows the saved addresses as rows and talks to the backend through its own CheckoutPresenter,
 * whose answers all arrive in onApiResponse. Opening, adding and deleting each show a
 * non-cancellable spinner first. Every good answer carries the full list, which showAddresses
 * redraws and also stores in Global.ADDRESS_LIST. In order mode, selectAddress matches the tapped
 * point against the selected location's first geofence and then the global one. It copies that
 * fence's delivery time, charge and minimum order into the caller's map.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.RestaurantGeofenceResponse;
import com.alrino.blinklibrary.models.address.AddressData;
import com.alrino.blinklibrary.models.address.GetAddressResponse;
import com.alrino.blinklibrary.models.category.Restaurant;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's saved addresses: lists, adds and deletes them (profile). For an order (checkout) a
 * tapped address inside the delivery area is written into orderData and the listener refreshed.
 */
public class AddressListFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    /**
     * Implemented by whoever opened the list for an order; called once orderData holds the chosen
     * address and its delivery terms.
     */
    public interface DeliveryAddressListener {
        void refreshDeliveryAddress();
    }

    /**
     * Assigned by the caller after newInstance. selectAddress calls it without a null check, so in
     * order mode it has to be set before a row can be tapped.
     */
    public DeliveryAddressListener listener;
    /**
     * True makes each row selectable. False leaves rows inert and shows a delete button on each
     * one.
     */
    public boolean forOrder;
    // the caller's own map (CartFragment2.orderData)
    public HashMap<String, String> orderData;
    public CheckoutPresenter presenter;
    public KProgressHUD progressHud;
    public LinearLayout rows;
    public TextView emptyText;
    public AlertDialog addDialog;

    public static AddressListFragment newInstance(boolean forOrder, HashMap<String, String> orderData, Restaurant restaurant) {
        AddressListFragment fragment = new AddressListFragment();
        fragment.forOrder = forOrder;
        fragment.orderData = orderData;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.ADDRESS_SCREEN);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.text_heading)).setText(R.string.addresses);
        rows = view.findViewById(R.id.layout_rows);
        emptyText = view.findViewById(R.id.text_empty);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        view.findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
        // A new presenter is made for each view, and its callback points here so every answer
        // comes back to onApiResponse.
        presenter = new CheckoutPresenter();
        presenter.callback = this;
        progressHud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait))
                .setCancellable(false);
        // Not cancellable, so it stays up until onApiResponse dismisses it.
        progressHud.show();
        ApiRequest api = ApiClient.getApi();
        // The inner getAddresses("") call is never sent. Its request is only passed to
        // Utility.getAuthentication, whose result becomes the header of the call that is enqueued.
        api.getAddresses(Utility.getAuthentication(api.getAddresses("").request())).enqueue(new AddressCallback(presenter));
        return view;
    }

    /**
     * One listener serves back, add, each delete button and each row. Delete buttons and rows
     * carry their AddressData as tag, so any view reaching the last branch is taken as a row.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.btn_add) {
            showAddDialog();
        } else if (v.getId() == R.id.btn_delete) {
            progressHud.show();
            // The row is not removed here; the answer's full list replaces all rows.
            presenter.deleteAddress(((AddressData) v.getTag()).getId());
        } else {
            selectAddress((AddressData) v.getTag());
        }
    }

    /**
     * A fresh dialog is built each time and kept in addDialog so the button handlers can dismiss
     * it.
     */
    public void showAddDialog() {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_address, null);
        addDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(view -> addDialog.dismiss());
        dialogView.findViewById(R.id.btn_submit).setOnClickListener(view -> {
            String house = ((EditText) dialogView.findViewById(R.id.text_house)).getText().toString().trim();
            // Only the house is required; an empty one keeps the dialog open with a toast. Street
            // and address text may be empty strings.
            if (house.isEmpty()) {
                Toast.makeText(getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // placed at the chosen area's point, so checkout finds it inside that area
            HashMap<String, String> address = new HashMap<>();
            address.put("house_num", house);
            address.put("street", ((EditText) dialogView.findViewById(R.id.text_street)).getText().toString().trim());
            address.put("addressText", ((EditText) dialogView.findViewById(R.id.text_address)).getText().toString().trim());
            address.put("lat", String.valueOf(Global.LATITUDE));
            address.put("lng", String.valueOf(Global.LONGITUDE));
            addDialog.dismiss();
            progressHud.show();
            presenter.addAddress(address);
        });
        addDialog.show();
    }

    public void selectAddress(AddressData address) {
        // Double.parseDouble throws NumberFormatException if a stored lat or lng is not a number,
        // and NullPointerException if it is null.
        LatLng point = new LatLng(Double.parseDouble(address.getLat()), Double.parseDouble(address.getLng()));
        RestaurantGeofenceResponse.Geofence geofence = null;
        // The selected location's first geofence is tried first, tested geodesically with edges as
        // great-circle arcs. For example, a point inside both that fence and the global one takes
        // the first fence's terms. A point inside only the global one takes the global terms. A
        // point inside neither shows the no-delivery toast and leaves orderData unchanged.
        if (Global.SELECTED_LOCATION != null && Global.SELECTED_LOCATION.getGeofences().size() > 0
                && PolyUtil.containsLocation(point, Global.SELECTED_LOCATION.getGeofences().get(0).getGeoFence(), true)) {
            geofence = Global.SELECTED_LOCATION.getGeofences().get(0);
        } else if (Global.GLOBAL_GEOFENCE != null && PolyUtil.containsLocation(point, Global.GLOBAL_GEOFENCE.getGeoFence(), true)) {
            geofence = Global.GLOBAL_GEOFENCE;
        }
        if (geofence == null) {
            Toast.makeText(getActivity(), R.string.sorry_this_restaurant_does_not_deliver_to_your_location, Toast.LENGTH_SHORT).show();
            return;
        }
        String splitter = getString(R.string.address_splitter);
        // Joins house, street and address text with the address_splitter string. With a splitter
        // of " - ", house "12", street "Main" and text "Block A" give "12 - Main - Block A".
        orderData.put("DELIVERY_ADDRESS", TextUtils.concat(address.getHouse_num(), splitter, address.getStreet(), splitter, address.getAddressText()).toString());
        orderData.put("DELIVERY_ADDRESS_ID", address.getId());
        orderData.put("DELIVERY_TIME", geofence.getMax_delivery_time());
        orderData.put("DELIVERY_CHARGE", geofence.getDelivery_charges());
        orderData.put("MIN_ORDER", geofence.getMin_order());
        // The listener reads orderData before this list leaves the back stack and the caller's
        // screen returns.
        listener.refreshDeliveryAddress();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // Answers can arrive after the fragment is detached. getActivity() is then null and
        // nothing is touched, the spinner included.
        if (getActivity() == null) return;
        progressHud.dismiss();
        // REQUEST_FAILED carries the mapped error message from ApiResultCallback as a String.
        if (reqId == Constant.REQUEST_FAILED) {
            Toast.makeText(getActivity(), (String) response, Toast.LENGTH_SHORT).show();
        } else if (response == null || !((GetAddressResponse) response).getStatus().equals("200")) {
            // 14 delivers null when the fetch failed
            Toast.makeText(getActivity(), R.string.some_error_occurred_please_try_again, Toast.LENGTH_SHORT).show();
        } else {
            // 14, and 82 / 15 answer the whole list after the change
            showAddresses(((GetAddressResponse) response).getData());
        }
    }

    public void showAddresses(ArrayList<AddressData> addresses) {
        // Other screens read the stored list. All rows are rebuilt each time, so the screen always
        // matches the latest list from the server.
        Global.ADDRESS_LIST = addresses;
        rows.removeAllViews();
        for (AddressData address : addresses) {
            View row = getLayoutInflater().inflate(R.layout.adapter_text_row, rows, false);
            ((TextView) row.findViewById(R.id.text_title)).setText(TextUtils.concat(address.getHouse_num(), ", ", address.getStreet()));
            ((TextView) row.findViewById(R.id.text_detail)).setText(address.getAddressText());
            row.setTag(address);
            // Order mode makes the whole row tappable; otherwise only the delete button reacts.
            if (forOrder) {
                row.setOnClickListener(this);
            } else {
                View delete = row.findViewById(R.id.btn_delete);
                delete.setTag(address);
                delete.setOnClickListener(this);
                delete.setVisibility(View.VISIBLE);
            }
            rows.addView(row);
        }
        // The empty notice shows only when the list has no entries.
        emptyText.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
