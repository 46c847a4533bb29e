/*
 * Provides a card entry screen that sends either a typed card, or a saved card's token with its
 * CVV, to CheckoutPresenter.createSession. The session id from the reply is handed to a
 * CardPaymentListener. A saved card arrives in onCreate, and onCreateView then locks the number
 * field and hides the expiry and holder fields. The pay button is disabled while the request runs
 * and re-enabled on any reply. The finished flag connects onApiResponse to onDestroy, so leaving
 * without a session reports onDismissed instead.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.payment.CardResponse;
import com.alrino.blinklibrary.utilities.Constant;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Card form for type -5 (and -4 through CardDiscountFragment). "Pay" opens a card-gateway session
 * holding the card (request 49); its id goes to the listener, which runs the 3-D Secure chain. A
 * saved card (argument "CARD") needs only its CVV.
 */
public class CardPaymentFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    /**
     * Must be set before the user can pay or leave, because onApiResponse and onDestroy call it
     * directly.
     */
    public CardPaymentListener listener;
    /**
     * Set only once a session id has arrived, which lets onDestroy tell a completed entry from a
     * dismissal.
     */
    public boolean finished = false;
    public CardResponse.Data card;
    public EditText numberInput;
    public EditText expiryInput;
    public EditText cvvInput;
    public EditText holderInput;
    public Button payButton;

    public interface CardPaymentListener {
        void onCardDetailsEntered(String session, boolean isCompleted);

        void onDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a CARD argument, card stays null and the full new-card form is used.
            card = (CardResponse.Data) getArguments().getSerializable("CARD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_payment, container, false);
        numberInput = view.findViewById(R.id.text_card_number);
        expiryInput = view.findViewById(R.id.text_expiry);
        cvvInput = view.findViewById(R.id.text_cvv);
        holderInput = view.findViewById(R.id.text_holder);
        payButton = view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        if (card != null) {
            numberInput.setText(card.getCard_num());
            numberInput.setEnabled(false);
            expiryInput.setVisibility(View.GONE);
            holderInput.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
            return;
        }
        // The body keys depend on the card source: a saved card sends cvv and token, while a new
        // card sends cvv, number, expiry and holder.
        HashMap<String, String> body = new HashMap<>();
        body.put("cvv", cvvInput.getText().toString().trim());
        if (card != null) {
            body.put("token", card.getToken());
        } else {
            // Spaces are removed from anywhere in the number; the other fields are trimmed only at
            // their ends.
            body.put("number", numberInput.getText().toString().replace(" ", ""));
            body.put("expiry", expiryInput.getText().toString().trim());
            body.put("holder", holderInput.getText().toString().trim());
        }
        // Any blank field, including the CVV of a saved card, stops here before a request is made.
        if (body.containsValue("")) {
            Toast.makeText(getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button blocks a second session request while this one is pending.
        payButton.setEnabled(false);
        // A fresh presenter is created per tap and reports back through onApiResponse.
        CheckoutPresenter presenter = new CheckoutPresenter();
        presenter.callback = this;
        presenter.createSession(body);
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // A reply that arrives after the fragment has detached is dropped, because the toasts and
        // navigation below need the activity.
        if (getActivity() == null)
            return;
        payButton.setEnabled(true);
        // Only a REQUEST_CREATE_SESSION reply is read as JSON. Any other id leaves session null
        // and falls through to the error toast.
        JsonObject session = reqId == Constant.REQUEST_CREATE_SESSION ? ((JsonObject) response).getAsJsonObject("session") : null;
        if (session == null || !session.has("id")) {
            // For REQUEST_FAILED, the response itself is shown as the message. Any other failure,
            // including a session without an id, gets the card-issuer message.
            Toast.makeText(getActivity(), reqId == Constant.REQUEST_FAILED ? (String) response : getString(R.string.sorry_some_error_occurred_please_check_with_your_card_issuer_and_try_again), Toast.LENGTH_LONG).show();
            return;
        }
        // Set before onBackPressed, because popping the fragment can lead to onDestroy, which must
        // then not also report onDismissed.
        finished = true;
        getActivity().onBackPressed();
        // The listener is called after the form has closed, so the next payment step starts from
        // the screen beneath.
        listener.onCardDetailsEntered(session.get("id").getAsString(), true);
    }

    @Override
    public void onDestroy() {
        if (!finished)
            listener.onDismissed();
        super.onDestroy();
    }
}
