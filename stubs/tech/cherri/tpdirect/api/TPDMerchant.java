/*
 * Stand-in for TapPay's tech.cherri.tpdirect.api.TPDMerchant (not served here): what the merchant
 * accepts for Google Pay.
 */
package tech.cherri.tpdirect.api;

public class TPDMerchant {
    public TPDCard.CardType[] supportedNetworks;
    public String merchantName;
    public TPDCard.AuthMethod[] supportedAuthMethods;

    public void setSupportedNetworks(TPDCard.CardType[] networks) {
        supportedNetworks = networks;
    }

    public void setMerchantName(String name) {
        merchantName = name;
    }

    public void setSupportedAuthMethods(TPDCard.AuthMethod[] methods) {
        supportedAuthMethods = methods;
    }
}
