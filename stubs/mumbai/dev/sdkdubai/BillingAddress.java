// Stand-in for CCAvenue's mumbai.dev.sdkdubai.BillingAddress (not served here).
package mumbai.dev.sdkdubai;

import java.io.Serializable;

public class BillingAddress implements Serializable {
    public String name, address, state, city, telephone, email;

    public void setName(String value) { name = value; }

    public void setAddress(String value) { address = value; }

    public void setState(String value) { state = value; }

    public void setCity(String value) { city = value; }

    public void setTelephone(String value) { telephone = value; }

    public void setEmail(String value) { email = value; }
}
