// Stand-in for TapPay's tech.cherri.tpdirect.callback.TPDTokenSuccessCallback (not served here).
package tech.cherri.tpdirect.callback;

import tech.cherri.tpdirect.callback.dto.TPDCardInfoDto;
import tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto;

public interface TPDTokenSuccessCallback {
    void onSuccess(String prime, TPDCardInfoDto cardInfo, String cardIdentifier, TPDMerchantReferenceInfoDto merchantReferenceInfo);
}
