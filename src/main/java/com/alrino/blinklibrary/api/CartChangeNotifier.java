/*
 * Serves only as a namespace for the CartChangeListener marker interface; it contains no notifying
 * logic.
 */
package com.alrino.blinklibrary.api;

public class CartChangeNotifier {

    // Marks a screen that shows the cart; it has no callbacks.
    public interface CartChangeListener {
    }
}
