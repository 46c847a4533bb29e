package com.alrino.blinklibrary.api;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentData;

import org.json.JSONObject;

import java.util.List;

/**
 * Passes a finished Graph API response and list to one handler, chosen by callbackType at
 * construction. Type 0 is ANR data, others crash data; both delete their reports once sent.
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
                clearIfSent(list, graphResponse);
                return;
            default:
                clearIfSent(list, graphResponse);
                return;
        }
    }

    // What the SDK's own upload callbacks do: when the server took the reports, delete them.
    private static void clearIfSent(List list, GraphResponse response) {
        JSONObject json = response.getJSONObject();
        if (response.getError() == null && json != null && json.optBoolean(GraphResponse.SUCCESS_KEY)) {
            for (Object data : list) {
                ((InstrumentData) data).clear();
            }
        }
    }
}
