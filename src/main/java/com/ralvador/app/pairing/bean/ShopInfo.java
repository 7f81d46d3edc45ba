/*
 * Carries a shop's name, role codes and counters for stores, services, messages, sub-users,
 * orders, agreements and contracts; every field is boxed, so each may be null.
 */
package com.ralvador.app.pairing.bean;

import lombok.Data;

@Data
public class ShopInfo {

    public Integer readStatus;

    public String shopName;

    public Integer userType;

    public Integer platformRole;

    public Integer focusOnStoreNum;

    public Integer collectionServiceNum;

    public Integer receiveLeaveMessageNum;

    public Integer subUserNum;

    public Integer confirmedOrderNum;

    public Integer followUpOrderNum;

    public Integer ongoingOrderNum;

    public Integer obligationsOrderNum;

    public Integer confirmedAgreementNum;

    public Integer performanceAgreementNum;

    public Integer performanceEndAgreementNum;

    public Integer suspensionAgreementNum;

    public Integer serviceNum;

    public Integer confirmedContractNum;

    public Integer flexWorkStatus;
}
