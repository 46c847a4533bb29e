/*
 * Validates the typed number, expiry and CVV, has TPDCard turn them into a prime, and hands that
 * prime and a cardholder to payWithTapPay for the order in argument ORDER_ID. The reply returns to
 * onApiResponse. On status "0" it pops this screen and hands listener the reply as JSON with the
 * bank transaction id. Every failure, whether local, from TapPay or from the server, goes through
 * onFailed, which re-enables Pay and reports the message against the order.
 */
package com.alrino.blinklibrary.api;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.TpDirectRequest;
import com.alrino.blinklibrary.models.TpDirectResponse;
import com.alrino.blinklibrary.utilities.Global;
import com.alrino.blinklibrary.utilities.Constant;
import com.google.gson.Gson;

import tech.cherri.tpdirect.api.TPDCard;

/**
 * TapPay Direct (type -8): the typed card becomes a TapPay prime, which the server charges for the
 * order (request 80) with the cardholder from the arguments NAME, CONTACT and ADDRESS.
 */
public class ContactPaymentFragment extends Fragment implements View.OnClickListener, CheckoutPresenter.ApiCallback {

    /**
     * Must be set by the host before a payment can succeed, since onApiResponse calls it without a
     * null check.
     */
    public ContactPaymentListener listener;
    public EditText numberInput;
    public EditText expiryInput;
    public EditText cvvInput;
    public Button payButton;
    /**
     * Created with the fragment; its callback is attached in onCreateView, so results go nowhere
     * before the view exists.
     */
    public CheckoutPresenter presenter = new CheckoutPresenter();

    public interface ContactPaymentListener {
        void onTpDirectPrime(String response, String id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_payment, container, false);
        numberInput = view.findViewById(R.id.text_card_number);
        expiryInput = view.findViewById(R.id.text_expiry);
        cvvInput = view.findViewById(R.id.text_cvv);
        // The holder field is hidden because the cardholder name comes from the NAME argument
        // instead.
        view.findViewById(R.id.text_holder).setVisibility(View.GONE);
        payButton = view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        presenter.callback = this;
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            getActivity().onBackPressed();
            return;
        }
        // Expects month and year separated by a slash: "12/27" splits into "12" and "27", while
        // "1227" gives one part and is refused below.
        String[] expiry = expiryInput.getText().toString().trim().split("/");
        if (TextUtils.isEmpty(numberInput.getText()) || TextUtils.isEmpty(cvvInput.getText()) || expiry.length != 2) {
            Toast.makeText(getActivity(), R.string.field_cannot_be_left_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap cannot create another prime and charge while one is in flight;
        // onFailed turns it back on, and success leaves the screen.
        payButton.setEnabled(false);
        // Spaces are removed from the number, so a number typed in groups of four still works; the
        // expiry parts are passed as typed.
        new TPDCard(getContext(), new StringBuilder(numberInput.getText().toString().replace(" ", "")), new StringBuilder(expiry[0]),
                new StringBuilder(expiry[1]), new StringBuilder(cvvInput.getText().toString()))
                .onSuccessCallback((prime, cardInfo, cardIdentifier, merchantReferenceInfo) -> {
                    TpDirectRequest.Cardholder cardholder = new TpDirectRequest.Cardholder();
                    cardholder.setName(getArguments().getString("NAME"));
                    cardholder.setPhone_number(getArguments().getString("CONTACT"));
                    cardholder.setEmail(TextUtils.isEmpty(Global.EMAIL) ? "jane@doe.com" : Global.EMAIL);
                    cardholder.setAddress(getArguments().getString("ADDRESS"));
                    cardholder.setNational_id("A123456789");
                    cardholder.setZip_code("12345");
                    TpDirectRequest request = new TpDirectRequest();
                    request.setPrime(prime);
                    request.setCardholder(cardholder);
                    // ORDER_ID is read from the arguments when TapPay answers, so the arguments
                    // must still be present then.
                    presenter.payWithTapPay(request, getArguments().getString("ORDER_ID"));
                })
                .onFailureCallback((status, reportMsg) -> onFailed(reportMsg))
                .createToken("UNKNOWN");
    }

    @Override
    public void onApiResponse(int reqId, Object response) {
        // A reply after the fragment has left its activity is dropped, and Pay stays disabled.
        if (getActivity() == null)
            return;
        // Any other reqId is the presenter's error reply, whose response is a message String.
        if (reqId != Constant.REQUEST_TPDIRECT) {
            onFailed((String) response);
            return;
        }
        TpDirectResponse tpDirectResponse = (TpDirectResponse) response;
        // TapPay reports success as status "0"; any other status shows that reply's msg.
        if (!"0".equals(tpDirectResponse.getStatus())) {
            onFailed(tpDirectResponse.getMsg());
            return;
        }
        // The form is popped before the listener is told, so the listener works with the payment
        // screen already gone.
        getActivity().onBackPressed();
        listener.onTpDirectPrime(new Gson().toJson(tpDirectResponse), tpDirectResponse.getBank_transaction_id());
    }

    /**
     * Shared by TPDCard's failure callback and by failed server replies; reportOrderError answers
     * through IGNORE, so the report itself cannot trigger onFailed again.
     */
    public void onFailed(String message) {
        payButton.setEnabled(true);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        presenter.reportOrderError(getArguments().getString("ORDER_ID"), "Tappay Response: " + message);
    }
}
