/*
 * Hosts a WebView that opens a payment page and turns the page it reaches into a single call to
 * PaymentCallback.onPaymentResult. newInstance stores the URL and pay type as arguments, onCreate
 * reads them back, and onCreateView sets up the WebView and loads the page. For most pay types,
 * PaymentWebViewClient watches each finished URL. When a URL matches the type's callback URL, it
 * injects a script that hands the page body to PaymentJsBridge, which parses the body as JSON. The
 * STRIPE type reads a status query parameter instead. Both paths set finished, go back, and then
 * report. onDestroy reports a dismissal only when no result was reported first.
 */
package com.alrino.blinklibrary.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.models.CheckoutPaymentResponse;
import com.alrino.blinklibrary.models.HblPaymentResponse;
import com.alrino.blinklibrary.models.Pay2MResponse;
import com.alrino.blinklibrary.models.payment.AddPayResponse;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;

import java.util.HashMap;

public class WebPaymentFragment extends Fragment {

    public WebView webView;
    public PaymentCallback callback;
    public String url = "";
    /**
     * NOT_SELECTED matches no pay-type branch, so with it no result page is ever recognized.
     */
    public int payType = Constant.NOT_SELECTED;
    /**
     * Shared between the two result paths and onDestroy. It is true once a result has been
     * reported.
     */
    public boolean finished = false;

    public WebPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Only the URL and the pay type live in the arguments, so they survive fragment recreation.
     * The callback is a plain field and has to be set again on a new instance.
     */
    public static WebPaymentFragment newInstance(String url, int payType) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putInt("PAY_TYPE", payType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url stays "" and payType stays NOT_SELECTED.
        if (getArguments() != null) {
            url = getArguments().getString("URL", "");
            payType = getArguments().getInt("PAY_TYPE", Constant.NOT_SELECTED);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_web, container, false);

        webView = view.findViewById(R.id.webView);

        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentWebChromeClient(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets pages in this WebView set and send cookies for domains other than the page's own.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // For STRIPE, DOM storage is enabled and the first request carries App-Name and Rest-Id
        // headers. An Authorization bearer header is added only when Global.SESSION is non-empty.
        if (payType == Constant.STRIPE) {

            settings.setDomStorageEnabled(true);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("App-Name", Constant.APP_CODE);
            headers.put("Rest-Id", String.valueOf(Global.REST_ID));

            if (!TextUtils.isEmpty(Global.SESSION))
                headers.put("Authorization", "Bearer " + Global.SESSION);

            webView.loadUrl(url, headers);
        } else {

            // Every other type loads without headers and registers the bridge under the name
            // "HTMLOUT". The script injected by PaymentWebViewClient calls it as
            // window.HTMLOUT.processHTML.
            webView.loadUrl(url);
            webView.addJavascriptInterface(new PaymentJsBridge(), "HTMLOUT");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Reports a dismissal only if no result path set finished first. Leaving by any other
        // route, such as the user pressing back, counts as dismissed.
        if (callback != null) {
            if (!finished)
                callback.onDismissed();
        }

        super.onDestroy();
    }

    /**
     * onPaymentResult receives the text that was parsed (null for STRIPE), a transaction id that
     * only PAY_2M fills (otherwise ""), the success flag, and the pay type.
     */
    public interface PaymentCallback {
        void onDismissed();

        void onPaymentResult(String response, String tranId, boolean success, int payType);
    }

    /**
     * Receives the page body from the injected script and decides success according to payType.
     */
    public class PaymentJsBridge {

        // This annotation is required to allow JavaScript to call this method.
        @JavascriptInterface
        public void processHTML(final String html) {

            // Ensure you run any UI-related code on the main thread
            if (getActivity() == null)
                return;

            // Activity is checked again inside run because the fragment can detach between posting
            // and running.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;
                    String tranid = "";
                    boolean success = false;

                    // Each recognised type first converts the body HTML to plain text with
                    // Html.fromHtml, then parses it. A parse failure gives null, which leaves
                    // success false. For an unrecognised type, the raw HTML is passed on with
                    // success false.
                    String jsonString = html;
                    if (payType == Constant.CHECKOUT_PAY) {
                        jsonString = Html.fromHtml(jsonString).toString();
                        CheckoutPaymentResponse checkoutPaymentResponse = parse(jsonString, CheckoutPaymentResponse.class);
                        if (checkoutPaymentResponse != null) {
                            // CHECKOUT_PAY, HBL_PAY, ADD_PAY and APG succeed on a status of "200".
                            // PAY_2M instead needs a response code of "000", and only then takes
                            // its tranid.
                            if ("200".equalsIgnoreCase(checkoutPaymentResponse.getStatus())) {
                                success = true;
                            }
                        }
                    } else if (payType == Constant.PAY_2M) {
                        jsonString = Html.fromHtml(jsonString).toString();
                        Pay2MResponse pay2MResponse = parse(jsonString, Pay2MResponse.class);
                        if (pay2MResponse != null && !TextUtils.isEmpty(pay2MResponse.getResponsecode())) {
                            if (pay2MResponse.getResponsecode().equalsIgnoreCase("000")) {
                                tranid = pay2MResponse.getTranid();
                                success = true;
                            }
                        }
                    } else if (payType == Constant.HBL_PAY) {
                        jsonString = Html.fromHtml(jsonString).toString();
                        HblPaymentResponse hblPaymentResponse = parse(jsonString, HblPaymentResponse.class);
                        if (hblPaymentResponse != null && !TextUtils.isEmpty(hblPaymentResponse.getStatus())) {
                            if (hblPaymentResponse.getStatus().equalsIgnoreCase("200")) {
                                success = true;
                            }
                        }
                    } else if (payType == Constant.ADD_PAY) {
                        jsonString = Html.fromHtml(jsonString).toString();
                        AddPayResponse addPayResponse = parse(jsonString, AddPayResponse.class);
                        if (addPayResponse != null && !TextUtils.isEmpty(addPayResponse.getStatus())) {
                            if (addPayResponse.getStatus().equalsIgnoreCase("200")) {
                                success = true;
                            }
                        }
                    } else if (payType == Constant.APG) {
                        jsonString = Html.fromHtml(jsonString).toString();
                        // APG results are read with the same AddPayResponse type as ADD_PAY.
                        AddPayResponse apgPayResponse = parse(jsonString, AddPayResponse.class);
                        if (apgPayResponse != null && !TextUtils.isEmpty(apgPayResponse.getStatus())) {
                            if (apgPayResponse.getStatus().equalsIgnoreCase("200")) {
                                success = true;
                            }
                        }
                    }

                    // finished is set before onBackPressed because going back can destroy this
                    // fragment. If onDestroy ran with finished still false, it would also report
                    // onDismissed. The result is delivered after going back.
                    finished = true;
                    getActivity().onBackPressed();
                    if (callback != null) {
                        callback.onPaymentResult(jsonString, tranid, success, payType);
                    }
                }
            });

        }

        // An error page or an empty body is no payment result: it reads as a failed payment.
        private <T> T parse(String json, Class<T> type) {
            try {
                return new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    }

    public class PaymentWebViewClient extends WebViewClient {

        /**
         * After each page load, the URL is checked for a substring that depends on the pay type.
         * Only a match triggers result handling, so pages in between are ignored.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (payType == Constant.CHECKOUT_PAY) {
                if (url.contains("paymentCallback")) {
                    // Runs the bridge call inside the current page, passing the innerHTML of the
                    // first body element.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
                }
            } else if (payType == Constant.PAY_2M) {
                if (url.contains("eatmubarak")) {
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
                }
            } else if (payType == Constant.HBL_PAY) {
                if (url.contains("/external/v1/paymentResult")) {
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
                }
            } else if (payType == Constant.ADD_PAY) {
                if (url.contains("/external/v1/addPayCallback")) {
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
                }
            } else if (payType == Constant.APG) {
                if (url.contains("external/v1/apgCallback")) {
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);");
                }
            } else if (payType == Constant.STRIPE) {
                // For example, ".../application/stripe/success?status=200" gives success true. Any
                // other status, or none at all, gives false. The same order as in the bridge
                // applies: finished, then back, then the callback.
                if (url.contains("application/stripe/success")) {

                    if (getActivity() == null)
                        return;

                    Uri uri = Uri.parse(url); // Parse the URL string into a Uri directly
                    String status = uri.getQueryParameter("status"); // Get the 'status' parameter from query string

                    boolean success = false;
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equalsIgnoreCase("200")) {
                            success = true;
                        }
                    }

                    finished = true;
                    getActivity().onBackPressed();
                    if (callback != null) {
                        callback.onPaymentResult(null, "", success, payType);
                    }
                }
            }

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Shows an alert naming the certificate problem. Its only button cancels the load
            // through the handler, and nothing here calls proceed, so the page does not continue
            // after a certificate error.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
            String message = "SSL Certificate error.";
            // A primary error not listed here keeps the generic "SSL Certificate error." text.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " The payment page cannot be opened.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
