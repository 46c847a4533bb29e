/*
 * Stand-in for TapPay's tech.cherri.tpdirect.api.TPDConsumer (not served here): which buyer
 * details the Google Pay sheet asks for.
 */
package tech.cherri.tpdirect.api;

public class TPDConsumer {
    public boolean phoneNumberRequired, shippingAddressRequired, emailRequired;

    public void setPhoneNumberRequired(boolean required) {
        phoneNumberRequired = required;
    }

    public void setShippingAddressRequired(boolean required) {
        shippingAddressRequired = required;
    }

    public void setEmailRequired(boolean required) {
        emailRequired = required;
    }
}
