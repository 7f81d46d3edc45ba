/*
 * Holds one invoice's amounts, title, tax, bank, attachment and mailing details as a mutable data
 * bean. Lombok's @Data generates getters, setters, equals, hashCode and toString over every field,
 * and the public fields can also be read or written directly.
 */
package com.ralvador.app.pairing.old.bean;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class InvoiceDetailInfo {
    /**
     * 发票金额
     */
    public Long orderAmount;
    /**
     * 发票类型
     */
    public Integer invoiceType;
    /**
     * 发票抬头
     */
    public String invoiceTitle;
    /**
     * 税号
     */
    public String taxNo;
    /**
     * 单位地址
     */
    public String address;
    /**
     * 电话号码
     */
    public String telephone;
    /**
     * 开户行
     */
    public String depositBank;
    /**
     * 银行账号
     */
    public String accountNumber;
    /**
     * 附件名称
     */
    public String attachmentName;
    /**
     * 附件url
     */
    public String attachmentPath;
    /**
     * 附件下载url
     */
    public String attachmentDownloadPath;

    public Integer invoiceStatus;
    /**
     * This and the other time fields below are plain strings, and nothing in this class parses or
     * checks their format.
     */
    public String invoiceTime;
    public String taxServiceName;
    public String mailAddress;
    public String mailContact;
    public String mailContactPhone;
    public Long invoiceAmount;
    public List<Integer> orderIds;
    public String time;
    public Integer serviceTaxType;
    public Integer infoId;
    public List<AttachmentListInfo> attachmentList;
    public String redInvoiceDate;
    public String redInvoiceOffsetDate;
}
