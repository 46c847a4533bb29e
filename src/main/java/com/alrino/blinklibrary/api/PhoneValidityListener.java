/*
 * Reacts to CountryCodePicker validity changes on one number field: invalid sets a fixed colour,
 * and valid restores the colour list saved at construction.
 */
package com.alrino.blinklibrary.api;

import android.content.res.ColorStateList;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

// Colours the phone number red while the picker finds it invalid; the buttons check validity themselves.
public class PhoneValidityListener implements CountryCodePicker.PhoneNumberValidityChangeListener {

    public final EditText numberInput;
    public final ColorStateList validColors;

    public PhoneValidityListener(PhoneLoginFragment fragment, EditText numberInput) {
        this.numberInput = numberInput;
        // The colours are saved only once, so the listener must be built while the field still has
        // its normal colours. Keeping the whole ColorStateList also keeps the colours for other
        // view states.
        validColors = numberInput.getTextColors();
    }

    public PhoneValidityListener(CartFragment2 fragment) {
        this(null, fragment.contactNumberInput);
    }

    @Override
    public void onValidityChanged(boolean isValid) {
        if (isValid) {
            numberInput.setTextColor(validColors);
        } else {
            numberInput.setTextColor(0xFFCC001E);
        }
    }
}
