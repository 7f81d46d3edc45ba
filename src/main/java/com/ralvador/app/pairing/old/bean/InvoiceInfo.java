/*
 * Carries an invoice title with its tax, bank and mailing details as a Serializable bean, with
 * Lombok-generated accessors, equals, hashCode and toString covering all ten public fields.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class InvoiceInfo implements Serializable {
    /**
     * 抬头id
     */
    public Integer invoiceId;
    /**
     * 抬头名称
     */
    public String invoiceTitle;
    /**
     * 税号
     */
    public String taxNo;
    /**
     * 地址
     */
    public String address;
    /**
     * 电话
     */
    public String telephone;
    /**
     * 开户银行
     */
    public String depositBank;
    /**
     * 银行账号
     */
    public String accountNumber;
    /**
     * 邮寄地址
     */
    public String mailAddress;
    /**
     * 联系人
     */
    public String mailContact;
    /**
     * 联系方式
     */
    public String mailContactPhone;
}
