// Stand-in for TapPay's tech.cherri.tpdirect.callback.dto.TPDMerchantReferenceInfoDto (not served here): the app reads none of its details.
package tech.cherri.tpdirect.callback.dto;

public class TPDMerchantReferenceInfoDto {
}
