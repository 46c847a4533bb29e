/*
 * Hosts the 3-D Secure step in a JavaScript-enabled WebView and reports one outcome to
 * ThreeDSecureListener. When a page start carries a PaRes query parameter, it reports that PaRes
 * with true. When the fragment is destroyed first, it reports null with false. The finished flag
 * links the two paths.
 */
package com.alrino.blinklibrary.api;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.alrino.blinklibrary.R;

/**
 * Shows the bank's 3-D Secure page (argument "HTML"). The page sends PaRes to the response URL the
 * enrollment request named; that navigation is caught here and handed to the listener.
 */
public class ThreeDSecureFragment extends Fragment {

    /**
     * Must be set before the view is created, because both the page hook and onDestroy call it
     * without a null check.
     */
    public ThreeDSecureListener listener;
    /**
     * Once set, later page starts are ignored and onDestroy sends no cancel report.
     */
    public boolean finished = false;

    public interface ThreeDSecureListener {
        void onPaResReceived(String paRes, boolean isCompleted);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_web, container, false);
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri uri = Uri.parse(url);
                // Opaque URIs are skipped because Uri.getQueryParameter throws on them. Pages
                // without PaRes, or a detached fragment, are also skipped.
                if (finished || !uri.isHierarchical() || uri.getQueryParameter("PaRes") == null || getActivity() == null)
                    return;
                // Loading stops before the response URL is fetched. finished is set before
                // onBackPressed in case popping the fragment runs onDestroy, which would otherwise
                // report a cancel.
                view.stopLoading();
                finished = true;
                getActivity().onBackPressed();
                listener.onPaResReceived(uri.getQueryParameter("PaRes"), true);
            }
        });
        // The argument is read as a Serializable and cast, so it must be stored as a String.
        webView.loadDataWithBaseURL(null, (String) getArguments().getSerializable("HTML"), "text/html", "UTF-8", null);
        return view;
    }

    @Override
    public void onDestroy() {
        if (!finished)
            listener.onPaResReceived(null, false);
        super.onDestroy();
    }
}
