package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

/**
 *
 * 团购结算银行账户信息
*/
@Data
public class SettlementBankInfo implements Serializable {
    /**
     * 账户名
     */
    public String accountName;

    /**
     * 银行账号
     */
    public String accountNumber;

    /**
     * 银行账户id
     */
    public String bankAccountId;

    /**
     * 银行账户开户行
     */
    public String depositBank;

    /**
     * 备注
     */
    public String paymentRemarks;

}
