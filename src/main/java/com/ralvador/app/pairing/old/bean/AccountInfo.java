/*
 * Serializable bean holding one bank account's identity, number, bank name and its
 * per-transaction, daily, monthly and yearly limits, with accessors generated by Lombok.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AccountInfo implements Serializable {
    /**
     * 账户id
     */
    public Integer bankAccountId;
    /**
     * 账户名称
     */
    public String accountName;
    /**
     * 账号
     */
    public String accountNumber;
    /**
     * 银行名称
     */
    public String depositBank;
    /**
     * 单笔限额
     */
    private int oneLimitValue;
    /**
     * 日限额
     */
    private int dayLimitValue;
    /**
     * 月限额
     */
    private int monthLimitValue;
    /**
     * 年限额
     */
    private int yearLimitValue;
    /**
     * Creation time is kept as plain text rather than a date type, so its format is not checked
     * here.
     */
    private String createTime;
    private int isDefault; //默认1是，0否
    private String accountDesc;

}
