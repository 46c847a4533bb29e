// Stand-in for CCAvenue's mumbai.dev.sdkdubai.ShippingAddress (not served here).
package mumbai.dev.sdkdubai;

import java.io.Serializable;

public class ShippingAddress implements Serializable {
    public String name, address, state, city, telephone;

    public void setName(String value) { name = value; }

    public void setAddress(String value) { address = value; }

    public void setState(String value) { state = value; }

    public void setCity(String value) { city = value; }

    public void setTelephone(String value) { telephone = value; }
}
