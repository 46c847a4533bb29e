/*
 * Builds the order list screen by fetching the first twenty orders for the restaurant and branch
 * held in Global, then adding one text row per order when the answer comes back. A fresh
 * CheckoutPresenter routes the OrdersCallback result to onApiResponse. That method shows a toast
 * for a failure and ignores any body whose status is not "200". The empty text is shown only after
 * a successful, empty list.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.order.OrderData;
import com.alrino.blinklibrary.models.order.OrderResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

// The user's orders at this restaurant, newest first: number, time and total.
public class OrderListFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    public LinearLayout rows;
    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.ORDER_SCREEN);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.text_heading)).setText(R.string.my_orders);
        rows = view.findViewById(R.id.layout_rows);
        emptyText = view.findViewById(R.id.text_empty);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = this;
        ApiService service = ApiClient.getApiService();
        // The inner getOrders call is built only to hand its Request to getAuthentication and is
        // never enqueued. The outer call carries that result with the same restaurant, branch,
        // offset 0 and page size 20.
        service.getOrders(Utility.getAuthentication(service.getOrders("", Global.REST_ID, Global.REST_BRANCH_ID, 0, 20).request()),
                Global.REST_ID, Global.REST_BRANCH_ID, 0, 20).enqueue(new OrdersCallback(presenter));
        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // An answer arriving after the fragment has left its activity is dropped, because both the
        // toast and the row inflation need the activity.
        if (getActivity() == null) return;
        if (reqId == Constant.REQUEST_FAILED) {
            Toast.makeText(getActivity(), (String) response, Toast.LENGTH_SHORT).show();
            return;
        }
        OrderResponse orders = (OrderResponse) response;
        if (!orders.getStatus().equals("200")) return;
        for (OrderData order : orders.getData()) {
            View row = getLayoutInflater().inflate(R.layout.adapter_text_row, rows, false);
            ((TextView) row.findViewById(R.id.text_title)).setText("#" + order.getId());
            ((TextView) row.findViewById(R.id.text_detail)).setText(order.getTimestamp() + "   " + Utility.formatNumber(order.getTotalprice()));
            rows.addView(row);
        }
        emptyText.setVisibility(orders.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
