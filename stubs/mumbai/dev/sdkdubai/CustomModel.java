/*
 * Stand-in for CCAvenue's mumbai.dev.sdkdubai.CustomModel (not served here): holds the state of
 * the last CCAvenue payment and tells the listener when PaymentOptions changes it.
 */
package mumbai.dev.sdkdubai;

public class CustomModel {
    public interface OnCustomStateListener {
        void stateChanged();
    }

    private static final CustomModel instance = new CustomModel();
    private OnCustomStateListener listener;
    private String state;

    public static CustomModel getInstance() {
        return instance;
    }

    public void setListener(OnCustomStateListener listener) {
        this.listener = listener;
    }

    public String getState() {
        return state;
    }

    void changeState(String state) {
        this.state = state;
        if (listener != null)
            listener.stateChanged();
    }
}
