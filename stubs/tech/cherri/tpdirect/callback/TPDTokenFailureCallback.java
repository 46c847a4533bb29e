// Stand-in for TapPay's tech.cherri.tpdirect.callback.TPDTokenFailureCallback (not served here).
package tech.cherri.tpdirect.callback;

public interface TPDTokenFailureCallback {
    void onFailure(int status, String reportMsg);
}
