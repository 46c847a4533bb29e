/*
 * Only holds an empty listener interface, so implementing it requires no methods.
 */
package com.alrino.blinklibrary.api;

// Marker: screens implement the nested listener; it declares no calls.
public interface FragmentCallbacks {

    interface FragmentCallbackListener {
    }
}
