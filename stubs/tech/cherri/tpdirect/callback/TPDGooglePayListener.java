// Stand-in for TapPay's tech.cherri.tpdirect.callback.TPDGooglePayListener (not served here).
package tech.cherri.tpdirect.callback;

public interface TPDGooglePayListener {
    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
