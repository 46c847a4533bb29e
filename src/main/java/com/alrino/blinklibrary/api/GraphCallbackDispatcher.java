package com.alrino.blinklibrary.api;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;

import java.util.List;

/**
 * Passes a finished Graph API response and list to one handler, chosen by callbackType at
 * construction. Type 0 goes to ANRHandler.
 */
public final class GraphCallbackDispatcher implements GraphRequest.Callback {
    public final int callbackType;
    public final List list;

    public GraphCallbackDispatcher(List list, int callbackType) {
        this.callbackType = callbackType;
        this.list = list;

    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        switch (callbackType) {
            case 0:
                ANRHandler.a(list, graphResponse);
                return;
            default:
                ((CrashHandler.Companion) null).a(list, graphResponse);
                return;
        }
    }
}
