// Stand-in for CCAvenue's mumbai.dev.sdkdubai.MerchantDetails (not served here): the order the PaymentOptions screen pays.
package mumbai.dev.sdkdubai;

import java.io.Serializable;

public class MerchantDetails implements Serializable {
    public String access_code, merchant_id, currency, amount, redirect_url, cancel_url, rsa_url, order_id, customer_id, promo_code;
    public String add1, add2, add3, add4, add5;
    public boolean ccavenue_promo, show_addr;

    public void setAccess_code(String value) { access_code = value; }

    public void setMerchant_id(String value) { merchant_id = value; }

    public void setCurrency(String value) { currency = value; }

    public void setAmount(String value) { amount = value; }

    public void setRedirect_url(String value) { redirect_url = value; }

    public void setCancel_url(String value) { cancel_url = value; }

    public void setRsa_url(String value) { rsa_url = value; }

    public void setOrder_id(String value) { order_id = value; }

    public void setCustomer_id(String value) { customer_id = value; }

    public void setPromo_code(String value) { promo_code = value; }

    public void setAdd1(String value) { add1 = value; }

    public void setAdd2(String value) { add2 = value; }

    public void setAdd3(String value) { add3 = value; }

    public void setAdd4(String value) { add4 = value; }

    public void setAdd5(String value) { add5 = value; }

    public void setCCAvenue_promo(boolean value) { ccavenue_promo = value; }

    public void setShow_addr(boolean value) { show_addr = value; }
}
