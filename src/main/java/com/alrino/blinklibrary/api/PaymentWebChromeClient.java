/*
 * Plain WebChromeClient subclass that overrides nothing, so every callback keeps the framework's
 * default handling.
 */
package com.alrino.blinklibrary.api;

import android.webkit.WebChromeClient;

// The payment page's chrome client: the default JavaScript dialogs and progress.
public class PaymentWebChromeClient extends WebChromeClient {

    public PaymentWebChromeClient(WebPaymentFragment fragment) {
    }
}
