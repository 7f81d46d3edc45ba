/*
 * Gathers the fields of an invoice request: service name, invoice time and type, two red-invoice
 * dates, attachments, and either a single order id or an array of order ids. The array constructor
 * fills only orderIds and leaves every other field null. The no-argument constructor leaves all
 * fields null.
 */
package com.ralvador.app.pairing.newest.entity;

import com.ralvador.app.pairing.old.bean.AttachmentListInfo;

import java.util.List;

public class InvoiceInfoRequest {

    /**
     * invoiceType : 0
     * taxServiceName : 服务-增值税本土纯电票（正数发票）
     * invoiceTime : 时间
     * attachmentList : [{"attachmentCategory":"附件分类","attachmentName":"文件名称","ossPath":"文件OSS路径","fileExtension":"文件后缀"}]
     */

    private String taxServiceName;
    private String invoiceTime;

    public String getRedInvoiceDate() {
        return redInvoiceDate;
    }

    public void setRedInvoiceDate(String redInvoiceDate) {
        this.redInvoiceDate = redInvoiceDate;
    }

    public String getRedInvoiceOffsetDate() {
        return redInvoiceOffsetDate;
    }

    public void setRedInvoiceOffsetDate(String redInvoiceOffsetDate) {
        this.redInvoiceOffsetDate = redInvoiceOffsetDate;
    }

    /**
     * A boxed Integer, so unlike an int field it can stay null to mean not set.
     */
    private Integer invoiceType;
    /**
     * These two date strings are public and also have accessors, so code can change them directly
     * without going through the setters.
     */
    public String redInvoiceOffsetDate;
    public String redInvoiceDate;

    public InvoiceInfoRequest() {
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getOrderIds.
     */
    public InvoiceInfoRequest(Integer[] orderIds) {
        this.orderIds = orderIds;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    private Integer orderId;

    public Integer getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(Integer invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getTaxServiceName() {
        return taxServiceName;
    }

    public void setTaxServiceName(String taxServiceName) {
        this.taxServiceName = taxServiceName;
    }

    public String getInvoiceTime() {
        return invoiceTime;
    }

    public void setInvoiceTime(String invoiceTime) {
        this.invoiceTime = invoiceTime;
    }

    private List<AttachmentListInfo> attachmentList;

    /**
     * Held alongside orderId. Nothing here keeps the two consistent, so a request may carry both,
     * either or neither.
     */
    private Integer[] orderIds;

    public List<AttachmentListInfo> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<AttachmentListInfo> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public Integer[] getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(Integer[] orderIds) {
        this.orderIds = orderIds;
    }

}
