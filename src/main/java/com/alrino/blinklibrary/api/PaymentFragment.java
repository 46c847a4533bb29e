/*
 * Builds the saved-card screen by sending an authenticated card request through a new
 * CheckoutPresenter. When the answer comes back, onApiResponse turns a "200" answer into rows
 * showing each card's icon, number and type. A failure shows its message as a toast, and a status
 * other than "200" leaves both the screen and Global.CARD_LIST untouched. The empty text shows
 * only after a successful, empty list.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.payment.CardResponse;
import com.alrino.blinklibrary.utilities.Analytics;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Utility;

import java.util.ArrayList;

// The user's saved cards (also refreshes Global.CARD_LIST, as checkout does).
public class PaymentFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    public LinearLayout rows;
    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.viewScreen(Constant.CARD_SCREEN);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.text_heading)).setText(R.string.saved_cards);
        rows = view.findViewById(R.id.layout_rows);
        emptyText = view.findViewById(R.id.text_empty);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = this;
        ApiRequest api = ApiClient.getApi();
        // The inner getCards call only supplies a Request for getAuthentication and is never
        // enqueued; the outer call, carrying that result, is the one actually sent.
        api.getCards(Utility.getAuthentication(api.getCards("").request())).enqueue(new CardsCallback(presenter));
        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // An answer that comes after the fragment has detached is dropped, since the toast and the
        // row inflation need the activity.
        if (getActivity() == null) return;
        if (reqId == Constant.REQUEST_FAILED) {
            Toast.makeText(getActivity(), (String) response, Toast.LENGTH_SHORT).show();
            return;
        }
        CardResponse cards = (CardResponse) response;
        if (!cards.getStatus().equals("200")) return;
        // A copy is stored before any row is built, so the payment chooser later lists the same
        // cards this screen shows.
        Global.CARD_LIST = new ArrayList<>(cards.getData());
        for (CardResponse.Data card : cards.getData()) {
            View row = getLayoutInflater().inflate(R.layout.adapter_text_row, rows, false);
            ImageView icon = row.findViewById(R.id.image_icon);
            // Card types missing from Constant.cardMap fall back to the generic card logo.
            icon.setImageResource(Constant.cardMap.containsKey(card.getType()) ? Constant.cardMap.get(card.getType()) : R.drawable.logo_card);
            icon.setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.text_title)).setText(card.getCard_num());
            ((TextView) row.findViewById(R.id.text_detail)).setText(card.getType());
            rows.addView(row);
        }
        emptyText.setVisibility(cards.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
