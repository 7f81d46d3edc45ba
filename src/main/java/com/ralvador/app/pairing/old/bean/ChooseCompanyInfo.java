/*
 * Serializable record of one tax-source company's id, name and balance, with four Long amount
 * figures and a selection flag that starts false.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChooseCompanyInfo implements Serializable {

    /**
     * 纳税公司ID
     */
    public Integer taxSourceCompanyId;

    /**
     * 纳税公司名称
     */
    public String taxSourceCompanyName;

    /**
     * 纳税公司余额
     */
    public Long taxSourceCompanySurplusAmount;

    /**
     * 预估金额
     */
    public Long prePersonAmount;

    /**
     * 已用金额
     */
    public Long usedAmount;

    /**
     * 剩余金额
     */
    public Long surplusAmount;

    /**
     * 是否选中
     */
    public boolean isChoose = false;
}
