/*
 * Declares only an empty nested interface, which serves as a type marker.
 */
package com.alrino.blinklibrary.api;

// Marker: screens implement the nested listener; it declares no calls.
public interface ScreenListener {

    interface ScreenResultListener {
    }
}
