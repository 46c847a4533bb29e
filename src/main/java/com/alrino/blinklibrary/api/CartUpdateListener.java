/*
 * Defines a single-method callback: implementers receive the dish's updated quantity as a plain
 * int, with no dish reference.
 */
package com.alrino.blinklibrary.api;

// Hears the dish's new total in the cart after an add.
public interface CartUpdateListener {
    void onQuantityChanged(int quantity);
}
