/*
 * Reuses CardPaymentFragment's form and session flow unchanged; its listener type adds no methods
 * to CardPaymentListener.
 */
package com.alrino.blinklibrary.api;

// Card form for type -4 (card discount): pays by the same card chain; the bin check happens at the
// authorization (request 54).
public class CardDiscountFragment extends CardPaymentFragment {

    public interface CardDiscountListener extends CardPaymentListener {
    }
}
