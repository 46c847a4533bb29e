/*
 * A fragment with a back button and a JavaScript-enabled WebView. It opens the page named by the
 * "URL" argument once, in onCreateView, with extra request headers.
 */
package com.alrino.blinklibrary.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;
import com.alrino.blinklibrary.utilities.Constant;
import com.alrino.blinklibrary.utilities.Global;

import java.util.HashMap;

// Shows the web page of the "URL" argument, sending the app's headers (and the session) as WebPaymentFragment does.
public class WebViewFragment extends Fragment implements View.OnClickListener {

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        webView = view.findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // These headers go only with this first loadUrl request. Pages reached later by navigation
        // do not carry them.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("App-Name", Constant.APP_CODE);
        headers.put("Rest-Id", String.valueOf(Global.REST_ID));
        // Skipped for a null or empty session, so anonymous users send no Authorization header.
        if (!TextUtils.isEmpty(Global.SESSION))
            headers.put("Authorization", "Bearer " + Global.SESSION);
        webView.loadUrl(getArguments().getString("URL"), headers);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Delegates to the activity, so the button behaves like the system back key.
        getActivity().onBackPressed();
    }
}
