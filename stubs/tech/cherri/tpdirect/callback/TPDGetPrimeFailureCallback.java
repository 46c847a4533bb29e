// Stand-in for TapPay's tech.cherri.tpdirect.callback.TPDGetPrimeFailureCallback (not served here).
package tech.cherri.tpdirect.callback;

public interface TPDGetPrimeFailureCallback {
    void onFailure(int status, String reportMsg);
}
