/*
 * Stand-in for TapPay's tech.cherri.tpdirect.api.TPDCard (not served here): the card networks and
 * authentication methods a merchant accepts.
 */
package tech.cherri.tpdirect.api;

public class TPDCard {
    public enum CardType { Visa, MasterCard, JCB, AmericanExpress }

    public enum AuthMethod { Cryptogram3DS }
}
