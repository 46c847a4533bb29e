/*
 * Holds the cart-add listener type, which receives the dish, a quantity and a CartUpdateListener.
 */
package com.alrino.blinklibrary.api;

import com.alrino.blinklibrary.models.order.Dishes;

public class ItemAddNotifier {

    // Adds a dish to the cart; containsRequired means options must be picked first.
    public interface ItemAddListener {
        void addToCart(boolean containsRequired, Dishes dish, int quantity, CartUpdateListener listener);
    }
}
